package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [FlowCollector] that maps each [Preferences] value to the stored [DataStoreSettingsRepository.KEY_FREE_PIVOS] value (0 when missing) and emits it downstream.
 */
class FreePivosFlowCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<Preferences> {
    /**
     * Emits once per Preferences snapshot, even when this key is unchanged; an absent key gives 0.
     */
    override suspend fun emit(value: Preferences) = collector.emit(value[DataStoreSettingsRepository.KEY_FREE_PIVOS] ?: 0)
}
