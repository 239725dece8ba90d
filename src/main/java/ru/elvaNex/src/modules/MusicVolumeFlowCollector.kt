/*
 * Converts each Preferences snapshot to the Float stored under KEY_MUSIC_VOLUME and emits it
 * downstream; a snapshot lacking that key emits 0.5f.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

public class MusicVolumeFlowCollector(private val downstream: FlowCollector<Float>): FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val state=value[DataStoreSettingsRepository.KEY_MUSIC_VOLUME]?:0.5f
        return downstream.emit(state)
    }
}
