/*
 * Handles Preferences flow errors by emitting emptyPreferences for IOException and rethrowing
 * anything else.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import kotlinx.coroutines.flow.FlowCollector
import java.io.IOException

suspend fun FlowCollector<Preferences>.carousingCatch(exception: Throwable){
    // Empty preferences hold no keys, so lookups on them return null.
    when(exception){
        is IOException -> emit(emptyPreferences())
        else -> throw exception
    }
}
