/*
 * Boolean view of interfaceBlocked; every collect starts a fresh upstream collection and applies
 * no deduplication or filtering.
 */
package ru.elvaNex.src.game

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class InterfaceBlockedFlow(
  private val upstream: Flow<GameViewModel.Content>
) : Flow<Boolean> {
  public override suspend fun collect(collector: FlowCollector<Boolean>) {
    upstream.collect(InterfaceBlockedCollector(collector))
  }
}
