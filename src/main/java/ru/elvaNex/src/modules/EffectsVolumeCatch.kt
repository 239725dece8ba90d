/*
 * Converts an IOException from a Preferences flow into an empty Preferences emission; all other
 * throwables are thrown again.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<Preferences>.effectsVolumeCatch(e: Throwable) {
    if (e is IOException) {
        emit(emptyPreferences())
    } else {
        // Only I/O errors fall back to empty preferences.
        throw e
    }
}
