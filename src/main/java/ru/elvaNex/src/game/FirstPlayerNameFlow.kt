/*
 * Maps a content flow to the first player's name, wrapping the collector and subscribing upstream
 * anew on each collect.
 */
package ru.elvaNex.src.game

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FirstPlayerNameFlow(private val upstream: Flow<GameViewModel.Content>): Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(FirstPlayerNameCollector(collector))
    }
}
