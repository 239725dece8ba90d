/*
 * Forwards the first player's name from each game content value to a string collector.
 */
package ru.elvaNex.src.game

import kotlinx.coroutines.flow.FlowCollector

class FirstPlayerNameCollector(private val downstream: FlowCollector<String>): FlowCollector<GameViewModel.Content> {
    override suspend fun emit(value: GameViewModel.Content) {
        // The player string is split on "&" and its second piece kept, e.g. "7&Anna" gives "Anna";
        // a missing player or piece yields "".
        downstream.emit(value.players.getOrNull(0)?.player?.split("&")?.getOrNull(1) ?: "")
    }
}
