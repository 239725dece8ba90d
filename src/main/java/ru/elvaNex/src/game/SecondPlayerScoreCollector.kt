/*
 * Forwards the second player's score from each game content value, emitting 0 when there is no
 * second player.
 */
package ru.elvaNex.src.game

import kotlinx.coroutines.flow.FlowCollector

class SecondPlayerScoreCollector(private val downstream: FlowCollector<Int>): FlowCollector<GameViewModel.Content> {
    override suspend fun emit(value: GameViewModel.Content) {
        downstream.emit(value.players.getOrNull(1)?.score ?: 0)
    }
}
