/*
 * Int flow of substitutions; each collect goes upstream through a SubstitutionsCollector, so
 * suspension and errors pass straight through.
 */
package ru.elvaNex.src.game

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SubstitutionsFlow(
  private val upstream: Flow<GameViewModel.Content>
) : Flow<Int> {
  public override suspend fun collect(collector: FlowCollector<Int>) {
    upstream.collect(SubstitutionsCollector(collector))
  }
}
