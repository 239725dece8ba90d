package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class TutorialCollector<T>(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<T> {
    override suspend fun emit(
        value: T
    ) {
        // An absent key emits true, so the flag stays true until false is stored.
        collector.emit(
            (value as Preferences)[DataStoreSettingsRepository.KEY_TUTORIAL] ?: true
        )
    }
}
