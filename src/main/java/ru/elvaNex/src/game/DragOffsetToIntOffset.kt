/*
 * Converts the float drag offset into an integer pixel offset, rounding to the nearest pixel, with
 * the vertical part always zero.
 */
package ru.elvaNex.src.game

import kotlin.math.roundToInt

class DragOffsetToIntOffset(
    private val dragOffset: androidx.compose.runtime.MutableFloatState
) : (androidx.compose.ui.unit.Density) -> androidx.compose.ui.unit.IntOffset {
    override fun invoke(density: androidx.compose.ui.unit.Density): androidx.compose.ui.unit.IntOffset {
        return androidx.compose.ui.unit.IntOffset(dragOffset.floatValue.roundToInt(), 0)
    }
}
