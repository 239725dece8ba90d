/*
 * Holds the profile screen's state. Each repository flow becomes a StateFlow kept in the view
 * model's scope. A single nullable dialog state tells the UI which dialog, if any, is open, and
 * showDialog and hideDialog change it, optionally playing a sound first.
 */
package ru.elvaNex.src.screens.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn

import ru.elvaNex.src.modules.AudioTManager
import ru.elvaNex.src.modules.SettingsRepository

class ProfileViewModel(
    settingsRepo: SettingsRepository,
    private val audioManager: AudioTManager
) : ViewModel() {
    /**
     * Null means no dialog is shown. Only one dialog can be open at a time, because a new value
     * replaces the previous one.
     */
    private val _dialog = MutableStateFlow<DialogState?>(null)
    val dialog = _dialog.asStateFlow()

    /**
     * Each stateIn keeps collecting while the UI subscribes and for 5000 ms after the last
     * subscriber leaves, so a brief gap such as a configuration change does not restart
     * collection. The third argument is what collectors see before the repository's first
     * emission.
     */
    val vip = settingsRepo.vip
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)
    val nickname = settingsRepo.nickname
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")
    val userId = settingsRepo.userId
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)
    val reputation = settingsRepo.reputation
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)
    val coins = settingsRepo.coins
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)
    val tokens = settingsRepo.tokens
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)
    val gamesPlayed = settingsRepo.gamesPlayed
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)
    val gamesWins = settingsRepo.gamesWins
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)
    val gamesDraws = settingsRepo.gamesDraws
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)
    val bestGame = settingsRepo.bestGame
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)
    /**
     * Starts as null, so collectors must handle null until the repository emits a value.
     */
    val bestWord = settingsRepo.bestWord
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)
    val usedPivos = settingsRepo.usedPivos
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)
    val usedMedovuhas = settingsRepo.usedMedovuhas
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)
    val usedSbitens = settingsRepo.usedSbitens
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)
    val countOpenedLarchick = settingsRepo.countOpenedLarchick
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)
    val countCarousingRank = settingsRepo.countCarousingRank
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)
    val openedStands = settingsRepo.openedStands
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())


    /**
     * When requested, the sound plays before the state changes. Calling this while another dialog
     * is open replaces that dialog.
     */
    fun showDialog(type: DialogState, soundEffect: Boolean = false){
        if (soundEffect) audioManager.playEffect(AudioTManager.SOUND_ID_DIALOG_SHOW)
        _dialog.value = type
    }

    fun hideDialog(soundEffect: Boolean = false){
        if (soundEffect) audioManager.playEffect(AudioTManager.SOUND_ID_DIALOG_CLOSE)
        _dialog.value = null
    }

    sealed interface DialogState{
        data object Rename: DialogState
    }
}
