/*
 * Turns an IOException in a Preferences flow into an empty emission instead of failure.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import kotlinx.coroutines.flow.FlowCollector
import java.io.IOException

suspend fun FlowCollector<Preferences>.bestGameCatch(exception: Throwable){
    // Collectors then see no stored keys; every other throwable propagates.
    when(exception){
        is IOException -> emit(emptyPreferences())
        else -> throw exception
    }
}
