/*
 * Forwards the KEY_TUTORIAL flag from each preferences snapshot downstream.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class TutorialCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(
        value: Preferences
    ) {
        // An absent key emits true, so a store with no value written reports the flag as set.
        collector.emit(
            value[DataStoreSettingsRepository.KEY_TUTORIAL] ?: true
        )
    }
}
