package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ReputationFlowCollector<T>(private val collector: FlowCollector<Int>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Missing key emits 0; a non-Preferences value throws ClassCastException here.
        collector.emit((value as Preferences)[DataStoreSettingsRepository.KEY_REPUTATION] ?: 0)
    }
}
