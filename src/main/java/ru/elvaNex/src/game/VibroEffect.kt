/*
 * Returns a coroutine block that triggers audioManager's vibration tick on each vibro event from
 * vm.
 */
package ru.elvaNex.src.game

import kotlinx.coroutines.flow.collectLatest

fun VibroEffect(audioManager: ru.elvaNex.src.modules.AudioTManager, vm: ru.elvaNex.src.game.GameViewModel, context: android.content.Context): suspend kotlinx.coroutines.CoroutineScope.() -> kotlin.Unit {
    return { vm.eventVibro.collectLatest {
        audioManager.vibrateTick(context)
    } }
}
