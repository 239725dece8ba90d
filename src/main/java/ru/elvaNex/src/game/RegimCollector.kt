package ru.elvaNex.src.game

import kotlinx.coroutines.flow.FlowCollector

internal class RegimCollector(
    val collector: FlowCollector<GameViewModel.GameRegim>
) : FlowCollector<GameViewModel.Content> {
    /**
     * One emit per upstream Content, with that Content's regim.
     */
    override suspend fun emit(value: GameViewModel.Content) { collector.emit(value.regim) }
}
