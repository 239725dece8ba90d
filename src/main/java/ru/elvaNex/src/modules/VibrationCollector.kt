/*
 * Maps each Preferences snapshot to the vibration setting and forwards it to the wrapped
 * collector.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class VibrationCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Vibration counts as on when the key was never written.
        val vibration = value[DataStoreSettingsRepository.KEY_VIBRATION] ?: true
        downstream.emit(vibration)
    }
}
