/*
 * Turns each Preferences snapshot from the source into a coin count, collecting the source only
 * when this flow is collected.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CoinsFlow(private val source: Flow<Preferences>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        source.collect(Collector(collector))
    }

    private class Collector(private val downstream: FlowCollector<Int>) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            // An absent key emits 50, so an unset store reports 50 coins.
            downstream.emit(value[DataStoreSettingsRepository.KEY_COINS] ?: 50)
        }
    }
}
