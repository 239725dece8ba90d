/*
 * Passes each Content's first player downstream, one emission per input, in order.
 */
package ru.elvaNex.src.game

import kotlinx.coroutines.flow.FlowCollector

class Player0FlowCollector(
    private val unsafeFlow: FlowCollector<GameViewModel.Player?>
) : FlowCollector<GameViewModel.Content> {

    override suspend fun emit(value: GameViewModel.Content) {
        // getOrNull returns null on an empty list.
        unsafeFlow.emit(value.players.getOrNull(0))
    }
}
