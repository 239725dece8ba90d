/*
 * Int flow of mood values; each collect subscribes upstream anew through a MoodCollector around
 * the caller.
 */
package ru.elvaNex.src.game

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MoodFlow(
  private val upstream: Flow<GameViewModel.Content>
) : Flow<Int> {
  public override suspend fun collect(collector: FlowCollector<Int>) {
    upstream.collect(MoodCollector(collector))
  }
}
