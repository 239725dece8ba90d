package ru.elvaNex.src.game

import kotlinx.coroutines.flow.FlowCollector

class Player1ScoreCollector(private val unsafeFlow: FlowCollector<Int>) :
    FlowCollector<GameViewModel.Content> {
    /**
     * Fewer than two players gives 0 rather than failing; "x&y&-3" gives -3 as the sign is
     * accepted.
     */
    override suspend fun emit(value: GameViewModel.Content) {
        // Third "&"-separated field of the second player's string, 0 if missing or not a number
        unsafeFlow.emit(
            value.players.getOrNull(1)?.player?.split("&")?.getOrNull(2)?.toIntOrNull() ?: 0
        )
    }
}
