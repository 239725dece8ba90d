package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [FlowCollector] that maps each [Preferences] value to the stored [DataStoreSettingsRepository.KEY_FREE_MEDOVUHAS] value (0 when missing) and emits it downstream.
 */
class FreeMedovuhasFlowCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<Preferences> {
    /**
     * An absent key maps to 0; emit suspends until the downstream collector has handled the value.
     */
    override suspend fun emit(value: Preferences) = collector.emit(value[DataStoreSettingsRepository.KEY_FREE_MEDOVUHAS] ?: 0)
}
