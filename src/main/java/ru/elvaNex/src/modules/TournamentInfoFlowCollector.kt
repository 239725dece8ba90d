/*
 * Passes the tournament-info flag from each preferences snapshot to the downstream collector. It
 * defaults to true when the key was never written.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class TournamentInfoFlowCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences>{
    override suspend fun emit(value: Preferences) = collector.emit(value[DataStoreSettingsRepository.KEY_TOURNAMENT_INFO] ?: true)
}
