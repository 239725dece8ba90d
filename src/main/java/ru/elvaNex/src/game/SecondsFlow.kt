/*
 * Int flow of seconds; each collect runs upstream collection with a SecondsCollector, emitting
 * once per upstream content.
 */
package ru.elvaNex.src.game

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SecondsFlow(
  private val upstream: Flow<GameViewModel.Content>
) : Flow<Int> {
  public override suspend fun collect(collector: FlowCollector<Int>) {
    upstream.collect(SecondsCollector(collector))
  }
}
