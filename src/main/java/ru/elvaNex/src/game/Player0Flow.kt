/*
 * Emits the first player of each upstream Content, or null when the players list is empty.
 */
package ru.elvaNex.src.game

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class Player0Flow(private val upstream: Flow<GameViewModel.Content>) :
    Flow<GameViewModel.Player?> {
    override suspend fun collect(collector: FlowCollector<GameViewModel.Player?>) {
        // Each collect call re-collects upstream.
        upstream.collect(Player0FlowCollector(collector))
    }
}
