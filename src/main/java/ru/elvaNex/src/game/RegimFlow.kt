/*
 * Maps a Content flow to a regim flow, wrapping each downstream collector in a RegimCollector that
 * emits one regim per Content.
 */
package ru.elvaNex.src.game

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RegimFlow(
    val flow: Flow<GameViewModel.Content>
) : Flow<GameViewModel.GameRegim> {
    override suspend fun collect(collector: FlowCollector<GameViewModel.GameRegim>) {
        flow.collect(RegimCollector(collector))
    }
}
