/*
 * Converts each Preferences snapshot to the Float stored under KEY_EFFECTS_VOLUME and emits it
 * downstream; a snapshot lacking that key emits 1f.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

public class EffectsVolumeFlowCollector(private val downstream: FlowCollector<Float>): FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val state=value[DataStoreSettingsRepository.KEY_EFFECTS_VOLUME]?:1f
        return downstream.emit(state)
    }
}
