package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [FlowCollector] that maps each [Preferences] value to the stored [DataStoreSettingsRepository.KEY_USED_PIVOS] value (0 when missing) and emits it downstream.
 */
class UsedPivosFlowCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<Preferences> {
    /**
     * Emits 0 when the key is absent, making an unset value look like a stored zero.
     */
    override suspend fun emit(value: Preferences) = collector.emit(value[DataStoreSettingsRepository.KEY_USED_PIVOS] ?: 0)
}
