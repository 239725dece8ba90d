/*
 * Re-emits the usedLetters list of every upstream Content, including consecutive equal lists,
 * since nothing here filters repeats.
 */
package ru.elvaNex.src.game

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UsedLettersFlow(private val upstream: Flow<GameViewModel.Content>) :
    Flow<List<GameViewModel.LetterFromSet>> {
    override suspend fun collect(collector: FlowCollector<List<GameViewModel.LetterFromSet>>) {
        // Each collect call re-collects upstream.
        upstream.collect(UsedLettersFlowCollector(collector))
    }
}
