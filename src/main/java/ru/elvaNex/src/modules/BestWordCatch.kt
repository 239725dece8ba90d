/*
 * Catch handler for a Preferences flow: I/O errors yield empty preferences, others rethrow.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import kotlinx.coroutines.flow.FlowCollector
import java.io.IOException

suspend fun FlowCollector<Preferences>.bestWordCatch(exception: Throwable){
    // After emitting, the catch operator ends the flow without further upstream values.
    when(exception){
        is IOException -> emit(emptyPreferences())
        else -> throw exception
    }
}
