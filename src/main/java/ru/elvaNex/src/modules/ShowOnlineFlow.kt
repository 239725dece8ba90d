package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Turns each Preferences snapshot into the online-info display flag, collecting the source only
 * when this flow itself is collected.
 */
internal class ShowOnlineFlow(private val source: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(Collector(collector))
    }

    private class Collector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            // An absent key yields true, so the info shows until the flag is explicitly stored as
            // false.
            downstream.emit(value[DataStoreSettingsRepository.SHOW_MULTIPLAYER_ONLINE_INFO] ?: true)
        }
    }
}
