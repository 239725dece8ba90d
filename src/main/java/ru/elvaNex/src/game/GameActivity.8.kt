package ru.elvaNex.src.game

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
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
import ru.elvaNex.src.ui.theme.LocalAppColors

@Composable
private fun LetterCellAvailable(
    modifier: Modifier = Modifier,
    letter: GameViewModel.LetterFromSet,
    size: Dp
) {
    val shape = RoundedCornerShape(12.dp)
    val density = LocalDensity.current

    // Shown values change only at the midpoint of the flip, so the new letter appears on the "back" side.
    var shownChar by remember { mutableStateOf(letter.char) }
    var shownScore by remember { mutableIntStateOf(letter.score) }

    val rotateY = remember { Animatable(0f) }

    // Keyed on flipNonce, so each new nonce restarts this block and cancels any flip still
    // running. When the nonce is 1, the values are copied without animating.
    LaunchedEffect(letter.flipNonce) {
        if (letter.flipNonce == 1) {
            shownChar = letter.char
            shownScore = letter.score
            return@LaunchedEffect
        }
        // Resets the angle in case a cancelled flip left it partway through.
        rotateY.snapTo(0f)
        rotateY.animateTo(90f, tween(140))
        shownChar = letter.char
        shownScore = letter.score
        rotateY.animateTo(180f, tween(140))
        rotateY.snapTo(0f)
    }

    val bg = if (letter.selected) Color.Transparent else LocalAppColors.current.lineLetterUsedBackground

    Box(
        modifier = modifier.size(size),
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .sizeIn(maxWidth = 120.dp, maxHeight = 120.dp)
                .fillMaxSize()
                .graphicsLayer {
                    rotationY = rotateY.value
                    // The distance is given in pixels, so it is converted from dp to keep the same
                    // perspective on any screen density.
                    cameraDistance = density.run { 24.dp.toPx() }
                    // Past 90° the back face shows mirrored. Flipping X makes the letter read
                    // correctly.
                    scaleX = if (abs(rotationY) > 90f) -1f else 1f
                }
                .background(bg, shape)
                .border(1.dp, LocalAppColors.current.letterBorder, shape),
            contentAlignment = Alignment.TopStart
        ) {
            if (!letter.selected) {
                // Text scales with the cell, capped at 120dp. A 100dp cell gives a 42sp letter and
                // a 22sp score.
                val letterSp = with(density) { (size.coerceAtMost(120.dp) * 0.42f).toSp() }
                val scoreSp = with(density) { (size.coerceAtMost(120.dp) * 0.22f).toSp() }
                val horizontalPadding = 6.dp

                Text(
                    text = shownChar.toString().uppercase(Locale.getDefault()),
                    style = MaterialTheme.typography.titleLarge,
                    fontSize = letterSp,
                    modifier = Modifier.align(Alignment.Center),
                    textAlign = TextAlign.Center
                )

                Text(
                    text = shownScore.toString(),
                    style = MaterialTheme.typography.bodySmall,
                    fontSize = scoreSp,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(start = horizontalPadding, top = 4.dp),
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
