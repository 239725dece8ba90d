/*
 * Handles Preferences flow failures: an IOException yields a single empty Preferences emission,
 * while any other throwable is rethrown to the collector.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<Preferences>.countCarousingRankCatch(e: Throwable) {
    if (e is IOException) {
        emit(emptyPreferences())
    } else {
        // Rethrowing keeps non-I/O faults visible to callers.
        throw e
    }
}
