/*
 * Holds the app's startup state for the UI: the current dialog as a nullable StateFlow, and the
 * carousing stages read from the settings repository. On creation it runs one startup sequence: it
 * checks the ad-reward timer, then checks VIP status, then shows the greeting dialog if the
 * greetings flag is still set. The UI then calls onGreetingsShowed, which clears that flag and
 * moves on to the nickname dialog. hideDialog clears the dialog state.
 */
package ru.elvaNex.src

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.math.abs
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import ru.elvaNex.src.auxiliary.CarousingProvider
import ru.elvaNex.src.auxiliary.ShopProvider
import ru.elvaNex.src.modules.AudioTManager
import ru.elvaNex.src.modules.PayProvider
import ru.elvaNex.src.modules.SettingsRepository

class MainViewModel(private val settingsRepo: SettingsRepository,
                    private val audioManager: AudioTManager
):ViewModel(){

    /**
     * Closed set of dialogs the UI can show; a null value in _dialog means no dialog is open.
     */
    sealed interface DialogState {
        data object Greetings : DialogState
        data object EditNickName : DialogState
    }

    private val _dialog = MutableStateFlow<DialogState?>(null)
    val dialog: StateFlow<DialogState?> = _dialog.asStateFlow()//диалог приветствия/смены ника


    /**
     * Shared from the repository flow while collected and kept for 5000 ms after the last
     * subscriber leaves; it stays null until the first value arrives.
     */
    val carousing: StateFlow<List<CarousingProvider.Stage>?> = settingsRepo.carousing.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000), null
    )

    init {
        // The steps run in order in one coroutine, and each first() suspends until the repository
        // emits, so the greeting comes only after the reward and VIP checks finish.
        viewModelScope.launch{
            val rewardReset = settingsRepo.adsRewardTimeReset.first()
            // abs treats a stored value far behind or far ahead of the current uptime clock the
            // same way.
            if(abs(rewardReset - SystemClock.elapsedRealtime()) > ShopProvider.ADS_REWARD_TIME_RESET)
                settingsRepo.setAdsRewardTimeReset(ShopProvider.ADS_REWARD_TIME_RESET)

            PayProvider.checkingVip(settingsRepo)

            if(settingsRepo.greetings.first()) {
                delay(1000)
                showDialog(DialogState.Greetings, soundEffect = true)
            }
        }
    }

    /**
     * Any sound plays before the state changes, and the new value replaces any dialog already
     * shown.
     */
    fun showDialog(type: DialogState, soundEffect: Boolean = false){
        if(soundEffect) audioManager.playEffect(AudioTManager.SOUND_ID_DIALOG_SHOW)
        _dialog.value = type
    }

    fun hideDialog(soundEffect: Boolean = false){
        if(soundEffect) audioManager.playEffect(AudioTManager.SOUND_ID_DIALOG_CLOSE)
        _dialog.value = null
    }

    fun onGreetingsShowed(){//приветствия показаны >> перевод на след. диалог
        viewModelScope.launch {
            settingsRepo.setGreetings(false)//блокировка на последующую проверку загрузки приложения
            // Runs only after setGreetings returns, so the flag is written before the nickname
            // dialog opens.
            showDialog(DialogState.EditNickName, soundEffect = true)
        }
    }
}
