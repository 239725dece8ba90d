/*
 * Gives the dragged letter's graphics layer a lifted look: while the flag is true it tilts 5
 * degrees, scales to 1.1 and casts a shadow, and otherwise every value resets.
 */
package ru.elvaNex.src.game

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.dp

class DraggedLetterLayer(
    private val density: androidx.compose.ui.unit.Density,
    private val isDragging: MutableState<Boolean>
) : (GraphicsLayerScope) -> Unit {

    override fun invoke(
        graphicsLayerScope: GraphicsLayerScope
    ) = with(density) {
        // Converted with the supplied density, because shadowElevation is set in pixels, not dp.
        val shadowDp = 8.dp.toPx()
        graphicsLayerScope.run {
            rotationZ = if (isDragging.value) 5f else 0f
            shadowElevation =
                if (isDragging.value) shadowDp else 0f
            scaleX = if (isDragging.value) 1.1f else 1f
            scaleY = if (isDragging.value) 1.1f else 1f
        }
    }


}
