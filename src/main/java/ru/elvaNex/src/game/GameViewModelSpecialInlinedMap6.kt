package ru.elvaNex.src.game

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits mood for each Content in upstream order, one for one.
 */
class GameViewModelSpecialInlinedMap6(
  private val upstream: Flow<GameViewModel.Content>
) : Flow<Int> {
  public override suspend fun collect(collector: FlowCollector<Int>) {
    upstream.collect(GameViewModelSpecialInlinedMap6Collector(collector))
  }
}
