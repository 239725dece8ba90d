/*
 * Converts each Preferences snapshot to the Int stored under KEY_COUNT_OPENED_LARCHICK and emits
 * it downstream; a snapshot lacking that key emits 0.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

public class CountOpenedLarchickFlowCollector(private val downstream: FlowCollector<Int>): FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val state=value[DataStoreSettingsRepository.KEY_COUNT_OPENED_LARCHICK]?:0
        return downstream.emit(state)
    }
}
