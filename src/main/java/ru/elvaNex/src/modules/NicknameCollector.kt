package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class NicknameCollector<T>(
    private val collector: FlowCollector<String>
) : FlowCollector<T> {
    override suspend fun emit(
        value: T
    ) {
        // Values must be Preferences or the cast throws; an absent key emits an empty string.
        collector.emit(
            (value as Preferences)[DataStoreSettingsRepository.KEY_NICKNAME] ?: ""
        )
    }
}
