/*
 * Compose press handler: holds isPressed true while the pointer is down and calls onClick only
 * after a real release.
 */
package ru.elvaNex.src.modules

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal suspend fun PressGestureScope.onPress(
    enabled: Boolean,
    onClick: (() -> Unit)?,
    isPressed: MutableState<Boolean>,
    offset: Offset
) {
    if (enabled && onClick != null) {
        isPressed.value = true
        // False when the gesture is cancelled, so no click fires.
        val released = tryAwaitRelease()
        isPressed.value = false
        if (released) {
            onClick()
        }
    }
}
