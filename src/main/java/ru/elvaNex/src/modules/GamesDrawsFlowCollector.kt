/*
 * Emits the stored draw count for each preferences snapshot. It falls back to 0 when the key is
 * absent, such as in a fresh store.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class GamesDrawsFlowCollector(private val downstream: FlowCollector<Int>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[DataStoreSettingsRepository.KEY_GAMES_DRAWS] ?: 0)
    }
}
