package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class MedovuhasCountCollector<T>(
    private val collector: FlowCollector<Int>
) : FlowCollector<T> {
    override suspend fun emit(
        value: T
    ) {
        // The cast throws ClassCastException for a non-Preferences value; an absent key emits 0.
        collector.emit(
            (value as Preferences)[DataStoreSettingsRepository.KEY_USED_MEDOVUHAS] ?: 0
        )
    }
}
