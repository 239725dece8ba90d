/*
 * Catch handler for a Preferences flow that swaps an I/O failure for one empty snapshot.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences

import java.io.IOException

import kotlinx.coroutines.flow.FlowCollector

internal class MultiplayerOnlineCatch {
    suspend operator fun invoke(collector: FlowCollector<Preferences>, e: Throwable) {
        if (e is IOException) {
            // Readers then see every key as absent.
            collector.emit(emptyPreferences())
        } else {
            // Non-I/O errors, including cancellation, still propagate.
            throw e
        }
    }
}
