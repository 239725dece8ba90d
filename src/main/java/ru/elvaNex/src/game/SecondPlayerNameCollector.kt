/*
 * Forwards the second player's name from each game content value to a string collector.
 */
package ru.elvaNex.src.game

import kotlinx.coroutines.flow.FlowCollector

class SecondPlayerNameCollector(private val downstream: FlowCollector<String>):FlowCollector<GameViewModel.Content> {
    override suspend fun emit(value: GameViewModel.Content) {
        // Uses the second "&"-separated piece of the second entry, e.g. "3&Bob" gives "Bob"; fewer
        // than two players yields "".
        downstream.emit(value.players.getOrNull(1)?.player?.split("&")?.getOrNull(1) ?: "")
    }
}
