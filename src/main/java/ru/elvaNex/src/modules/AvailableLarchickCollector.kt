/*
 * Turns each Preferences snapshot into the available-larchick flag and emits it to the wrapped
 * collector.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AvailableLarchickCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key yields true, so a store that was never written to reports the flag as on.
        val available = value[DataStoreSettingsRepository.KEY_AVAILABLE_LARCHICK] ?: true
        downstream.emit(available)
    }
}
