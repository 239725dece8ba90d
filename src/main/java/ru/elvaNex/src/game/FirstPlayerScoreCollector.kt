package ru.elvaNex.src.game

import kotlinx.coroutines.flow.FlowCollector

internal class FirstPlayerScoreCollector<T>(
    val collector: FlowCollector<Int>
) : FlowCollector<T> {
    /**
     * Emits 0 when there is no first player instead of throwing.
     */
    override suspend fun emit(value: T) { collector.emit((value as GameViewModel.Content).players.getOrNull(0)?.score ?: 0) }
}
