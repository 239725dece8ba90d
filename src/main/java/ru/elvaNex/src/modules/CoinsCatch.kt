/*
 * Turns an I/O failure in a Preferences flow into one empty snapshot, so collectors see no stored
 * values; other exceptions are rethrown.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<Preferences>.coinsCatch(e: Throwable) {
    if (e is IOException) {
        emit(emptyPreferences())
    } else {
        // Non-I/O errors still reach the collector's caller.
        throw e
    }
}
