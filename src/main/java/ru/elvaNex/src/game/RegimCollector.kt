package ru.elvaNex.src.game

import kotlinx.coroutines.flow.FlowCollector

internal class RegimCollector<T>(
    val collector: FlowCollector<GameViewModel.GameRegim>
) : FlowCollector<T> {
    /**
     * Unchecked cast: a value that is not Content throws ClassCastException during emit.
     */
    override suspend fun emit(value: T) { collector.emit((value as GameViewModel.Content).regim) }
}
