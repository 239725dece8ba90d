/*
 * Starts a letter drag by setting the dragging flag to true; the touch offset has no effect on the
 * result.
 */
package ru.elvaNex.src.game

import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope

class DragStartHandler(
    private val isDragging: androidx.compose.runtime.MutableState<Boolean>
) {

    suspend operator fun invoke(
        scope: CoroutineScope,
        offset: Offset
    ) = with(scope) {
        isDragging.value = true
    }

}
