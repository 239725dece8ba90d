package ru.elvaNex.src.game

import kotlinx.coroutines.flow.FlowCollector

class Player0ScoreCollector(private val unsafeFlow: FlowCollector<Int>) :
    FlowCollector<GameViewModel.Content> {
    /**
     * A real score of 0 looks the same as a missing one; "x&y&15&z" gives 15.
     */
    override suspend fun emit(value: GameViewModel.Content) {
        // Third "&"-separated field of the first player's string, 0 if missing or not a number
        unsafeFlow.emit(
            value.players.getOrNull(0)?.player?.split("&")?.getOrNull(2)?.toIntOrNull() ?: 0
        )
    }
}
