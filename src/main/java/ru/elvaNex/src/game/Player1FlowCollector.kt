/*
 * Passes each Content's second player downstream, one emission per input, in order.
 */
package ru.elvaNex.src.game

import kotlinx.coroutines.flow.FlowCollector

class Player1FlowCollector(
    private val unsafeFlow: FlowCollector<GameViewModel.Player?>
) : FlowCollector<GameViewModel.Content> {

    override suspend fun emit(value: GameViewModel.Content) {
        // getOrNull returns null when there are fewer than two players.
        unsafeFlow.emit(value.players.getOrNull(1))
    }
}
