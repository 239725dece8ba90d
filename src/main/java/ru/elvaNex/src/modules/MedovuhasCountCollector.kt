/*
 * Maps each preferences snapshot to the Int stored under KEY_USED_MEDOVUHAS and emits it
 * downstream once per snapshot, with no deduplication.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class MedovuhasCountCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<Preferences> {
    override suspend fun emit(
        value: Preferences
    ) {
        // An absent key emits 0.
        collector.emit(
            value[DataStoreSettingsRepository.KEY_USED_MEDOVUHAS] ?: 0
        )
    }
}
