package ru.elvaNex.src.game

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/**
 * Builds the content lambda for one used-letter cell; index must be a valid position in items.
 */
fun UiUsedLettersItem(
    items: List<GameViewModel.LetterFromSet>,
    density: Density,
    stepPx: Float,
    usedLettersDelegate: State<List<GameViewModel.LetterFromSet>>,
    vm: GameViewModel,
    cellSize: Dp,
): @Composable (
    LazyItemScope.(
        index: Int,
    ) -> Unit
){
    return { index ->
        val letter = items[index]

        // Keyed by letter.ind so the drag offset stays with the letter, not the slot, when the
        // list changes.
        val offsetX = remember(letter.ind) { mutableFloatStateOf(0f) }

        val isDragging = remember(letter.ind) { mutableStateOf(false) }

        val cellModifier = Modifier
            .offset { IntOffset(offsetX.value.roundToInt(), 0) }
            .graphicsLayer {
                rotationZ = if (isDragging.value) 45f else 0f
                // Lift of 10dp is turned into pixels through the passed density.
                density.run { translationY = if (isDragging.value) (-10f).dp.toPx() else 0f }
                scaleX = if (isDragging.value) 1.1f else 1f
                scaleY = if (isDragging.value) 1.1f else 1f
            }
            .draggable(
                rememberDraggableState { delta ->
                    // Horizontal shift is limited to one cell step in either direction
                    offsetX.floatValue = (offsetX.value + delta).coerceIn(-stepPx, stepPx)
                    // Every other letter in the used list takes the dragged cell's clamped offset,
                    // so the row shifts together with it.
                    usedLettersDelegate.value.forEachIndexed { position, it ->
                        if (position != index) {
                            // The dragged cell itself is skipped because it moves through its own
                            // offsetX.
                            it.offset.floatValue = offsetX.value
                        }
                    }
                },
                Orientation.Horizontal,
                onDragStarted = {
                    isDragging.value = true
                },
                onDragStopped = {
                    isDragging.value = false
                    offsetX.floatValue = 0f
                }
            )

        // Clicking resets used and active state first, then releases this letter.
        LetterCellUsed(
            cellModifier.combinedClickable(
                onClick = {
                    vm.resetUsedAndActive()
                    vm.unusingLetter(letter)
                }
            ),
            letter, cellSize
        )
    }
}
