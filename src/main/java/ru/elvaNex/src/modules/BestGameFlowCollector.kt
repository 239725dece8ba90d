/*
 * Sends the best-game entry of each preferences snapshot downstream. It emits 0 when that key has
 * no stored value yet.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class BestGameFlowCollector(private val collector: FlowCollector<Int>) : FlowCollector<Preferences>{
    override suspend fun emit(value: Preferences) = collector.emit(value[DataStoreSettingsRepository.KEY_BEST_GAME] ?: 0)
}
