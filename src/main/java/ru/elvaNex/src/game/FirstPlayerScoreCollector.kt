/*
 * Forwards each upstream Content as its first player's score, or 0 when there is no player at
 * index 0.
 */
package ru.elvaNex.src.game

import kotlinx.coroutines.flow.FlowCollector

internal class FirstPlayerScoreCollector(
    val collector: FlowCollector<Int>
) : FlowCollector<GameViewModel.Content> {
    override suspend fun emit(value: GameViewModel.Content) { collector.emit(value.players.getOrNull(0)?.score ?: 0) }
}
