/*
 * Sends the substitutions count of every received content to the wrapped Int collector, unchanged.
 */
package ru.elvaNex.src.game

import kotlinx.coroutines.flow.FlowCollector

class SubstitutionsCollector(
  private val downstream: FlowCollector<Int>
) : FlowCollector<GameViewModel.Content> {
  public override suspend fun emit(value: GameViewModel.Content) {
    downstream.emit(value.substitutions)
  }
}
