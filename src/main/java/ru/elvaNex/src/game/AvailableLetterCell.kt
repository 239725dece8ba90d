/*
 * Draws one available letter of a lazy grid by its index, and a tap passes that letter's ind to
 * the view model's addLetterToUsed.
 */
package ru.elvaNex.src.game

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

class AvailableLetterCell(
    private val items: List<GameViewModel.LetterFromSet>,
    private val vm: GameViewModel,
    private val cellSize: Dp,
) {
    @Suppress("unused")
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must fall within items, or this lookup throws.
        val letter = items[index]
        LetterCellAvailable(Modifier.clickable(onClick = { vm.addLetterToUsed(letter.ind) }), letter, cellSize)
    }
}
