/*
 * Turns the view model's sound events into audio: it collects eventSound and maps each SoundTypes
 * value to one effect id played by the audio manager, keeping the caller suspended while
 * collection lasts.
 */
package ru.elvaNex.src.game

import kotlinx.coroutines.flow.collectLatest
import ru.elvaNex.src.modules.AudioTManager

suspend fun playEventSounds(
    vm: GameViewModel,
    audioManager: AudioTManager
) = vm.eventSound.collectLatest { types ->
    when (types) {
        GameViewModel.SoundTypes.Timer -> {
            audioManager.playEffect(AudioTManager.SOUND_ID_GAME_TIMER)
        }

        GameViewModel.SoundTypes.TimerLast -> {
            audioManager.playEffect(AudioTManager.SOUND_ID_GAME_TIMER_LAST)
        }

        GameViewModel.SoundTypes.LetterClick -> {
            audioManager.playEffect(AudioTManager.SOUND_ID_CLICK)
        }

        GameViewModel.SoundTypes.WriteWord -> {
            audioManager.playEffect(AudioTManager.SOUND_ID_WORD_WRITED)
        }

        GameViewModel.SoundTypes.RefreshLetters -> {
            audioManager.playEffect(AudioTManager.SOUND_ID_REFRESH_LETTERS)
        }

        // Returning letters has no sound id of its own and reuses the dialog-close effect.
        GameViewModel.SoundTypes.ReturnLetters -> {
            audioManager.playEffect(AudioTManager.SOUND_ID_DIALOG_CLOSE)
        }

        GameViewModel.SoundTypes.Drink -> {
            audioManager.playEffect(AudioTManager.SOUND_ID_DRINK_ORDERED)
        }

    }

}
