package ru.elvaNex.src.game

import kotlinx.coroutines.flow.FlowCollector

internal class GameViewModelSpecialMap8Collector<T>(
    val collector: FlowCollector<GameViewModel.GameRegim>
) : FlowCollector<T> {
    /**
     * Unchecked cast: a value that is not Content throws ClassCastException during emit.
     */
    override suspend fun emit(value: T) { collector.emit((value as GameViewModel.Content).regim) }
}
