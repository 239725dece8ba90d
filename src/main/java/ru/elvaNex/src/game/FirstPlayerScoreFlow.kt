/*
 * Turns a Content flow into a flow of first-player scores by wrapping each downstream collector
 * and collecting upstream once per collect call.
 */
package ru.elvaNex.src.game

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FirstPlayerScoreFlow(
    val flow: Flow<GameViewModel.Content>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect(FirstPlayerScoreCollector(collector))
    }
}
