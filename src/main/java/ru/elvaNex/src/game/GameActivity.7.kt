package ru.elvaNex.src.game

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.elvaNex.src.ui.theme.LocalAppColors

/** Кнопка строки: показывает счёт строки. */
@Composable
private fun UiLineButton(
    modifier: Modifier,
    line: GameViewModel.Line,
    size: Dp,
    interfaceBlocked: Boolean,
) {
    val shape = RoundedCornerShape(8.dp)
    // Text is 42% of the button height.
    val textSize = with(LocalDensity.current) { (size * 0.42f).toSp() }
    // Branch order matters: a complete line keeps its used colour even while the interface is
    // blocked, and green shows only when unblocked and indPlayer is 0.
    val bgColor = when {
        line.complete -> LocalAppColors.current.lineLetterUsedBackground
        interfaceBlocked -> LocalAppColors.current.lineLetterUnusedBackground
        line.indPlayer == 0 -> LocalAppColors.current.butWriteGreen
        else -> LocalAppColors.current.lineLetterUnusedBackground
    }
    Box(
        modifier = modifier
            .width(size * 1.5f)
            .height(size)
            .background(bgColor, shape)
            .border(1.dp, LocalAppColors.current.letterBorder, shape),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = line.score.toString(),
            fontSize = textSize,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleSmall,
        )
    }
}

@Composable
fun UiAvailableLetters(model: GameViewModel = viewModel()) {
    val state by model.availableLetters.collectAsStateWithLifecycle()
    BoxWithConstraints(Modifier.padding(start = 10.dp, top = 0.dp, end = 10.dp, bottom = 10.dp)) {
        val space = 18.dp
        // Five columns share four 18dp gaps, and maxWidth already excludes the 10dp side padding:
        // 380dp gives (380 − 72) / 5 = 61.6dp per item.
        val itemWidthDp = (maxWidth - space * 4) / 5
        // Scrolling is off, so rows beyond the available height are not reachable.
        LazyVerticalGrid(
            columns = GridCells.Fixed(5),
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalArrangement = Arrangement.spacedBy(space),
            userScrollEnabled = false,
        ) {
            // Lazy grid keys must be unique, so two letters with the same ind would fail. The
            // prefix keeps these keys apart from other lists.
            items(state, key = { "Available-${it.ind}" }) {
                AvailableLetterItem(it, model, itemWidthDp)
            }
        }
    }
}
