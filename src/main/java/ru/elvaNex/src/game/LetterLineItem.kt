/*
 * Draws the letter at a lazy list index through Letter, with a plain Modifier and the shared cell
 * size, and adds no click handler here.
 */
package ru.elvaNex.src.game

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

class LetterLineItem(
    private val items: List<GameViewModel.Letter>,
    private val cellSize: Dp,
) {
    @Suppress("unused")
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val letter = items[index]
        Letter(Modifier, letter, cellSize)
    }
}
