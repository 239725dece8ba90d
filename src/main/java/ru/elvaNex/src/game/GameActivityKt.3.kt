package ru.elvaNex.src.game

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.util.Locale
import ru.elvaNex.src.ui.theme.LocalAppColors

@Composable
private fun UiMessageGameInfo(model: GameViewModel){ //Game info message, shown only when present
    val state = model.messageInfo.collectAsStateWithLifecycle()
    // A null message draws nothing.
    state.value?.let{
        UiMessageTemplate(it)
    }
}

@Composable
private fun UiUsedLetters(model: GameViewModel, maxWidthBox: Dp){ //Scrolled row of used letters
    val state = model.usedLetters.collectAsStateWithLifecycle()
    BoxWithConstraints(Modifier
        .padding(start = 10.dp, end = 10.dp)
        .height(maxWidthBox/7 + 20.dp)){
        val innerPadding = 8.dp
        // Seven cells and six gaps fill the width exactly, e.g. maxWidth 356dp gives (356 - 6*8)/7
        // = 44dp per cell.
        val cellSize = ((maxWidth - 6*innerPadding)/7)
        val density = LocalDensity.current
        val cellPxWithSpacing = with(density){(cellSize+ innerPadding).toPx()}
        // Box children stack in order, so the LazyRow, placed last, draws over both messages.
        UiTimedMessage(model)
        UiMessageGameInfo(model)
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(innerPadding)
        ){
            itemsIndexed (
                items = state.value,
                key = { _, item -> "Used-${item.ind}" },
            ){index, item ->
                LetterCellUsed(
                    set = item,
                    f = cellSize
                )
            }
        }
    }
}

@Composable
private fun LetterCellUsed(modifier: Modifier = Modifier, set: GameViewModel.LetterFromSet, f: Dp ) {
    val colors = LocalAppColors.current
    val lineBg = colors.lineLetterUsedBackground
    val density = LocalDensity.current
    val shape = RoundedCornerShape(8.dp)
    // Text scales with the cell: at font scale 1, a 44dp cell gives about 18.5sp for the letter
    // and 9.7sp for the score.
    val startLetterSp = with(density) {(f * 0.42f).toSp()}
    val startScoreSp = with(density) {(f * 0.22f).toSp()}
    Box(
        modifier = modifier
            .size(f)
            .background(
                color = lineBg,
                shape = shape
            )
            .border(
                width = 1.dp,
                color = LocalAppColors.current.letterBorder,
                shape = shape
            ),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = set.char.toString().uppercase(Locale.getDefault()),
            modifier= Modifier.align(Alignment.Center),
            fontSize = startLetterSp,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium,
        )

        Text(
            text = set.score.toString(),
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(top = 2.dp, start = 4.dp),
            fontSize = startScoreSp,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
