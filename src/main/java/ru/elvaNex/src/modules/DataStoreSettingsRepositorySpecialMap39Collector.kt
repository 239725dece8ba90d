/*
 * Converts each Preferences snapshot to the Boolean stored under KEY_VIP and emits it downstream;
 * a snapshot lacking that key emits false.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

public class DataStoreSettingsRepositorySpecialMap39Collector<T>(private val thisUnsafeFlow: FlowCollector<Boolean>): FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val state=value[DataStoreSettingsRepository.KEY_VIP]?:false
        return thisUnsafeFlow.emit(state)
    }
}
