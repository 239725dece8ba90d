/*
 * Reads the count-carousing-rank entry from each Preferences snapshot and emits it downstream as
 * an Int.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class CountCarousingRankCollector(
    private val downstream: FlowCollector<Int>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key yields 0.
        val count = value[DataStoreSettingsRepository.KEY_COUNT_CAROUSING_RANK] ?: 0
        downstream.emit(count)
    }
}
