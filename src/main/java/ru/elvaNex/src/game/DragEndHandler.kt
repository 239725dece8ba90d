/*
 * Ends a letter drag by clearing the dragging flag and resetting the horizontal offset to zero, so
 * any leftover partial movement is dropped.
 */
package ru.elvaNex.src.game

import kotlinx.coroutines.CoroutineScope

class DragEndHandler(
    private val isDragging: androidx.compose.runtime.MutableState<Boolean>,
    private val dragOffset: androidx.compose.runtime.MutableFloatState
) {

    suspend operator fun invoke(
        scope: CoroutineScope,
        velocity: Float
    ) = with(scope) {
        isDragging.value = false
        dragOffset.floatValue = 0f
    }
}
