package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [FlowCollector] that maps each [Preferences] value to the stored [DataStoreSettingsRepository.KEY_TOKENS] value (0 when missing) and emits it downstream.
 */
class TokensFlowCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<Preferences> {
    /**
     * A missing key emits 0, so downstream cannot tell an unset count from a stored zero.
     */
    override suspend fun emit(value: Preferences) = collector.emit(value[DataStoreSettingsRepository.KEY_TOKENS] ?: 0)
}
