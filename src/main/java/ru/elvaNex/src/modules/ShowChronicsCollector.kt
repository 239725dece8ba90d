/*
 * Maps each emitted Preferences snapshot to its multiplayer chronicles flag and forwards that
 * Boolean downstream.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class ShowChronicsCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // A missing key reads as true, so an empty Preferences snapshot still emits true.
        val showMultiPlayerChronicsInfo = value[DataStoreSettingsRepository.SHOW_MULTIPLAYER_CHRONICS_INFO] ?: true
        downstream.emit(showMultiPlayerChronicsInfo)
    }

}
