/*
 * Catch handler for a Preferences flow that replaces I/O read failures with an empty snapshot.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences

import java.io.IOException

import kotlinx.coroutines.flow.FlowCollector

internal class MultiplayerChronicsCatch {
    suspend operator fun invoke(collector: FlowCollector<Preferences>, e: Throwable) {
        if (e is IOException) {
            // An empty snapshot makes every key read as absent.
            collector.emit(emptyPreferences())
            return
        }
        // Every other error, cancellation included, is rethrown unchanged.
        throw e
    }
}
