/*
 * Adapts a collector of letter lists so it accepts whole game content and forwards only each
 * value's available letters.
 */
package ru.elvaNex.src.game

import kotlinx.coroutines.flow.FlowCollector

class AvailableLettersCollector(private val downstream: FlowCollector<List<GameViewModel.LetterFromSet>>): FlowCollector<GameViewModel.Content> {
    override suspend fun emit(value: GameViewModel.Content) {
        downstream.emit(value.availableLetters)
    }
}
