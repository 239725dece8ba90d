/*
 * Forwards the gameReady flag of every received content to the wrapped Boolean collector, one
 * emission each.
 */
package ru.elvaNex.src.game

import kotlinx.coroutines.flow.FlowCollector

class GameReadyCollector(
  private val downstream: FlowCollector<Boolean>
) : FlowCollector<GameViewModel.Content> {
  public override suspend fun emit(value: GameViewModel.Content) {
    downstream.emit(value.gameReady)
  }
}
