/*
 * Exposes gameReady as a Boolean flow; each collect re-collects upstream through a
 * GameReadyCollector wrapping the caller.
 */
package ru.elvaNex.src.game

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GameReadyFlow(
  private val upstream: Flow<GameViewModel.Content>
) : Flow<Boolean> {
  public override suspend fun collect(collector: FlowCollector<Boolean>) {
    upstream.collect(GameReadyCollector(collector))
  }
}
