/*
 * Emits the stored next-request-update time for each preferences snapshot. It falls back to 0L
 * whenever the key is absent from the store.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class NextRequestUpdateTimeFlowCollector(private val downstream: FlowCollector<Long>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(
            value[DataStoreSettingsRepository.KEY_TIME_NEXT_REQUEST_UPDATE] ?: 0L
        )
    }
}
