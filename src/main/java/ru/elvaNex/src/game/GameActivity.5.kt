package ru.elvaNex.src.game

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Lays out one row of letter cells with a clickable button beside it.
@Composable
fun UiLine(maxWidth: Dp, interfaceBlocked: Boolean, line: GameViewModel.Line, onButtonClick:(ind: Int) -> Unit) {

    /** Находим оптимальный и максимальный размер одной буквы в секции */
    val letterWidth = minOf(
        ((maxWidth - (4.dp * (GameViewModel.COUNT_LETTERS.max() + 1))) / (GameViewModel.COUNT_LETTERS.max() + 2)),
        70.dp
    )

    /** Находим максимальную длинну/ширину контейнера для букв */
    val maxLetterLine = maxWidth - (letterWidth * 1.5f + 4.dp * 2)

    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // The row leaves 1.5 letter widths plus two 4dp gaps for the button, e.g. 113dp when
        // letterWidth is 70dp.
        LazyRow(
            modifier = Modifier.width(maxLetterLine),
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            val letters = line.letters
            // Keys come from letter.ind, so each ind must be unique within a line, because LazyRow
            // throws on duplicate keys. Stable keys let a cell keep its state when letters are
            // reordered.
            itemsIndexed(letters, key = { _, letter -> "LineLetter-${letter.ind}" }) { index, letter ->

                LineLetter(letters, letterWidth, index, letter)

            }
        }
        // Weight takes the leftover width and pins the button to the right edge.
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterEnd) {

            /** Кнока для проверки для проверки собранного слова */
            val myModifier = if (line.indPlayer == 0 && !line.complete) {
                Modifier.clickable { onButtonClick(line.ind) }
            } else Modifier
            UiLineButton(Modifier.then(myModifier), line, letterWidth, interfaceBlocked)
        }
    }
}
