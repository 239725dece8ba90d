/*
 * Maps each Preferences snapshot from upstream to the Int stored under KEY_SERIES_WIN and passes
 * it to the wrapped collector.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SeriesWinFlowCollector(private val collector: FlowCollector<Int>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Missing key emits 0.
        collector.emit(value[DataStoreSettingsRepository.KEY_SERIES_WIN] ?: 0)
    }
}
