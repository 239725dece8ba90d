/*
 * Emits the selected stand id from each Preferences snapshot to the wrapped collector.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector
import ru.elvaNex.src.auxiliary.StandsProvider

class StandCollector(
    private val downstream: FlowCollector<Int>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Without a stored id, the default stand's id from StandsProvider is emitted, the same
        // fallback the opened-stands collector uses.
        val stand = value[DataStoreSettingsRepository.KEY_STAND] ?: StandsProvider.default.id
        downstream.emit(stand)
    }
}
