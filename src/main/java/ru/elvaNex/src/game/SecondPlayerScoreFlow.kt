/*
 * Maps a content flow to the second player's score, wrapping the collector and subscribing
 * upstream anew on each collect.
 */
package ru.elvaNex.src.game

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SecondPlayerScoreFlow(private val upstream: Flow<GameViewModel.Content>): Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(SecondPlayerScoreCollector(collector))
    }
}
