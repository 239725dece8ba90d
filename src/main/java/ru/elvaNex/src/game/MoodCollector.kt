/*
 * Forwards the mood value of every received content to the wrapped Int collector unchanged.
 */
package ru.elvaNex.src.game

import kotlinx.coroutines.flow.FlowCollector

class MoodCollector(
  private val downstream: FlowCollector<Int>
) : FlowCollector<GameViewModel.Content> {
  public override suspend fun emit(value: GameViewModel.Content) {
    downstream.emit(value.mood)
  }
}
