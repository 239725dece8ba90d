/*
 * Forwards each Content's usedLetters list downstream, one emission per input Content, in arrival
 * order.
 */
package ru.elvaNex.src.game

import kotlinx.coroutines.flow.FlowCollector

class UsedLettersFlowCollector(
    private val unsafeFlow: FlowCollector<List<GameViewModel.LetterFromSet>>
) : FlowCollector<GameViewModel.Content> {

    override suspend fun emit(value: GameViewModel.Content) {
        unsafeFlow.emit(value.usedLetters)
    }
}
