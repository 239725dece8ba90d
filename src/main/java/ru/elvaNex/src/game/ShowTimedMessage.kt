/*
 * Flashes a message: it triggers a vibration tick, shows the text and hides it after 1500 ms, with
 * the caller suspended meanwhile.
 */
package ru.elvaNex.src.game

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import ru.elvaNex.src.modules.AudioTManager

suspend fun showTimedMessage(
    audioManager: AudioTManager,
    context: Context,
    message: MutableState<String>,
    visible: MutableState<Boolean>,
    text: String
) {
    audioManager.vibrateTick(context)
    message.value = text
    visible.value = true
    delay(1500)
    // If the coroutine is cancelled during the delay, this line is skipped and the message stays
    // visible.
    visible.value = false
}
