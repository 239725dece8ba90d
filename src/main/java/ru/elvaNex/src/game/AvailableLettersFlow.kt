/*
 * Turns a content flow into a flow of available-letter lists without doing any upstream work until
 * collected.
 */
package ru.elvaNex.src.game

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AvailableLettersFlow(private val upstream: Flow<GameViewModel.Content>): Flow<List<GameViewModel.LetterFromSet>> {
    override suspend fun collect(collector: FlowCollector<List<GameViewModel.LetterFromSet>>) {
        // Each collect wraps the given collector and starts a fresh upstream collection, so every
        // collector gets its own subscription.
        upstream.collect(AvailableLettersCollector(collector))
    }
}
