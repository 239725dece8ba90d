package ru.elvaNex.src.game

import kotlinx.coroutines.flow.collectLatest
import ru.elvaNex.src.modules.AudioTManager

/**
 * collectLatest cancels the handler for the previous type when a new one arrives, and this
 * function suspends until the eventSound flow completes.
 */
suspend fun playEventSounds(
    vm: GameViewModel,
    audioManager: AudioTManager
) = vm.eventSound.collectLatest { types ->
    when (types) {
        GameViewModel.SoundTypes.Timer -> {
            audioManager.playEffect(9)
        }

        GameViewModel.SoundTypes.TimerLast -> {
            audioManager.playEffect(10)
        }

        GameViewModel.SoundTypes.LetterClick -> {
            audioManager.playEffect(5)
        }

        GameViewModel.SoundTypes.WriteWord -> {
            audioManager.playEffect(7)
        }

        GameViewModel.SoundTypes.RefreshLetters -> {
            audioManager.playEffect(6)
        }

        GameViewModel.SoundTypes.ReturnLetters -> {
            audioManager.playEffect(3)
        }

        GameViewModel.SoundTypes.Drink -> {
            audioManager.playEffect(8)
        }

    }

}
