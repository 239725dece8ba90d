/*
 * Converts each Preferences snapshot to the Long stored under KEY_ADS_REWARD_TIME_RESET and emits
 * it downstream; a snapshot lacking that key emits 0L.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

public class AdsRewardTimeResetFlowCollector(private val downstream: FlowCollector<Long>): FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val state=value[DataStoreSettingsRepository.KEY_ADS_REWARD_TIME_RESET]?:0L
        return downstream.emit(state)
    }
}
