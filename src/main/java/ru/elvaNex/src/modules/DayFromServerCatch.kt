/*
 * Lets a Preferences flow survive read errors: an IOException becomes one emitted empty
 * Preferences, and other throwables propagate.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<Preferences>.dayFromServerCatch(e: Throwable) {
    if (e is IOException) {
        emit(emptyPreferences())
    } else {
        // Other exception types are rethrown rather than hidden.
        throw e
    }
}
