package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class SbitensCountCollector<T>(
    private val collector: FlowCollector<Int>
) : FlowCollector<T> {
    override suspend fun emit(
        value: T
    ) {
        // Values must be Preferences or the cast throws; an absent key emits 0.
        collector.emit(
            (value as Preferences)[DataStoreSettingsRepository.KEY_USED_SBITENS] ?: 0
        )
    }
}
