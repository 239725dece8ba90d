/*
 * Passes the interfaceBlocked flag of every received content to the wrapped collector, one
 * emission per value.
 */
package ru.elvaNex.src.game

import kotlinx.coroutines.flow.FlowCollector

class InterfaceBlockedCollector(
  private val downstream: FlowCollector<Boolean>
) : FlowCollector<GameViewModel.Content> {
  public override suspend fun emit(value: GameViewModel.Content) {
    downstream.emit(value.interfaceBlocked)
  }
}
