package ru.elvaNex.src.game

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.delay
import ru.elvaNex.src.ui.theme.LocalAppColors

// The Letter composable draws one letter tile, with its flip animation, score badge and modifier badge.

@Composable
private fun Letter(modifier: Modifier = Modifier, letter: GameViewModel.Letter, size: Dp) {
    val density = LocalDensity.current

    // Lags behind letter so the old face stays visible during the first half of the flip.
    var shownLetter by remember { mutableStateOf(letter) }

    val rotateY = remember { Animatable(0f) }
    // Text scales with the tile: a 48 dp tile gives about 20 sp letters and 10.6 sp scores.
    val fontSizeChar = with(density) { (size * 0.42f).toSp() }
    val fontSizeScore = with(density) { (size * 0.22f).toSp() }


    // Flips only when an incomplete tile becomes complete; every other change is shown at once.
    // Each tile waits ind × 120 ms first, so a tile with ind 3 starts after 360 ms.
    LaunchedEffect(letter) {
        if ((shownLetter.complete || !letter.complete)) {
            shownLetter = letter
            return@LaunchedEffect
        }
        // flip the tile over, swapping the letter at the half-turn
        delay(letter.ind * 120L)
        rotateY.snapTo(0f)
        rotateY.animateTo(90f, tween(durationMillis = 140))
        // Swapped at 90°, when the tile is edge-on, so the change of face is not seen.
        shownLetter = letter
        rotateY.animateTo(180f, tween(durationMillis = 140))
        // At 180° and 0° the tile looks the same because of the scaleX mirror, so resetting to 0
        // causes no jump.
        rotateY.snapTo(0f)
        shownLetter = letter
    }

    val shape = RoundedCornerShape(8.dp)
    val appColors = LocalAppColors.current
    // цвет фона тайла зависит от его состояния
    val backgroundColor = when {
        // тайл заполнен буквой и она уже на сетке → спокойный "занято" фон
        shownLetter.complete && shownLetter.char != null -> appColors.lineLetterUsedBackground
        // тайл заполнен пустотой и она уже на сетке → прозрачный
        shownLetter.complete && shownLetter.char == null -> Color.Transparent
        shownLetter.mod == 1 -> appColors.letterModLetter
        shownLetter.mod == 2 -> appColors.letterModLetter
        shownLetter.mod == 3 -> appColors.letterModWord
        else -> appColors.lineLetterUnusedBackground
    }
    // An empty tile that is not yet complete shows its multiplier instead of a letter. Mods 1 and
    // 3 both read "x2" and differ only in colour.
    val shownChar = if ((shownLetter.char == null)&&!(shownLetter.complete)) when(shownLetter.mod) {
       1 -> "x2"
       2 -> "x3"
       3 -> "x2"
       else -> ""
    }else shownLetter.char?.toString()?.uppercase(Locale.getDefault()) ?: ""
    Box(
        modifier = modifier
            .graphicsLayer {
                rotationY = rotateY.value
                cameraDistance = with(density) { 24.dp.toPx() }
                // Past 90° the back face would show mirrored text; flipping scaleX makes it read
                // correctly.
                scaleX = if (abs(rotationY) > 90f) -1f else 1f
            }
            .size(size)
            .background(backgroundColor, shape)
            .border(1.dp, appColors.letterBorder, shape),
        contentAlignment = Alignment.Center
    ) {

        Text(
            text = shownChar,
            modifier = Modifier.align(alignment = Alignment.Center),
            fontSize = fontSizeChar,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleSmall
        )
        // маленький score в левом верхнем углу
        if (shownLetter.score != 0) {
            Text(
                text = shownLetter.score.toString(),
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(start = 4.dp, top = 2.dp),
                fontSize = fontSizeScore,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelSmall
            )
        }
        // бейдж модификатора в правом нижнем углу
        if (shownLetter.mod != 0 && shownLetter.char != null) {
            val modLabel = when (shownLetter.mod) {
                1 -> Pair(appColors.letterModLetter, "x2")
                2 -> Pair(appColors.letterModLetter, "x3")
                3 -> Pair(appColors.letterModWord, "x2")
                else -> null
            }
            if (modLabel != null) {
                Box(
                    modifier = Modifier
                        // Установит бокс в правый нижний угол
                        .wrapContentSize()
                        .align(alignment = Alignment.BottomEnd)
                        .padding(end = 4.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = modLabel.second,
                        color = if (shownLetter.complete) modLabel.first else Color.Unspecified,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.labelSmall
                    )
                }

            }

        }
    }
}
