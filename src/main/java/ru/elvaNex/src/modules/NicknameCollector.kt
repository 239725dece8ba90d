/*
 * Reads KEY_NICKNAME from each preferences snapshot and forwards the string to the wrapped
 * collector, so identical snapshots emit the nickname again.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class NicknameCollector(
    private val collector: FlowCollector<String>
) : FlowCollector<Preferences> {
    override suspend fun emit(
        value: Preferences
    ) {
        // An absent key emits an empty string.
        collector.emit(
            value[DataStoreSettingsRepository.KEY_NICKNAME] ?: ""
        )
    }
}
