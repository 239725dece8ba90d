/*
 * Renders one row of a letter grid inside an outer lazy list. The row at the given index becomes a
 * centered LazyRow of tappable cells, and each cell reports its letter through onSelect. Cells are
 * cellWidth wide and 1.4 times as tall, so 40.dp gives 56.dp. All cells share the given shape and
 * take their fill and border from the app palette.
 */
package ru.elvaNex.src.game

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import java.util.Locale

import ru.elvaNex.src.ui.theme.LocalAppColors

/**
 * Draws one row of the grid as a horizontal list of tappable letter cells.
 */
private class SelectLetterLineItem(
    private val items: List<ArrayList<Char>>,
    private val horizontalSpacing: Dp,
    private val cellWidth: Dp,
    private val shape: RoundedCornerShape,
    private val onSelect: (Char) -> Unit
) {
    /**
     * Takes the item scope and row index as plain parameters, the same pair an outer lazy list's
     * item content receives. This lets an instance be passed where that content is expected.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items; the outer list supplies it.
        val letters = items[index]

        // Cells stay horizontalSpacing apart. When the row is narrower than the available width,
        // they gather in the middle.
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(horizontalSpacing, Alignment.CenterHorizontally)
        ) {
            // No key is given, so cells are tracked by position and repeated letters are fine.
            itemsIndexed(letters) { _, letter ->
                Box(
                    modifier = Modifier
                        .width(cellWidth)
                        .height(cellWidth * 1.4f)
                        .background(LocalAppColors.current.lineLetterUsedBackground, shape)
                        .border(1.dp, LocalAppColors.current.letterBorder, shape)
                        .clickable { onSelect(letter) },
                    contentAlignment = Alignment.Center
                ) {
                    // Case mapping follows the device locale. For example, a Turkish locale
                    // uppercases 'i' to 'İ'.
                    Text(
                        text = letter.uppercase(Locale.getDefault()),
                        modifier = Modifier.align(Alignment.Center),
                        style = MaterialTheme.typography.titleSmall,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}
