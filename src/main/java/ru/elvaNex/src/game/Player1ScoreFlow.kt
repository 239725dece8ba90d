/*
 * Emits one Int per upstream Content by delegating to Player1ScoreCollector, which parses the
 * second player's string.
 */
package ru.elvaNex.src.game

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class Player1ScoreFlow(private val upstream: Flow<GameViewModel.Content>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(Player1ScoreCollector(collector))
    }
}
