package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [FlowCollector] that maps each [Preferences] value to the stored [DataStoreSettingsRepository.KEY_FREE_SBITENS] value (0 when missing) and emits it downstream.
 */
class FreeSbitensFlowCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<Preferences> {
    /**
     * A missing key yields 0, and repeated equal values are passed on without any filtering.
     */
    override suspend fun emit(value: Preferences) = collector.emit(value[DataStoreSettingsRepository.KEY_FREE_SBITENS] ?: 0)
}
