package ru.elvaNex.src.game

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import ru.elvaNex.src.auxiliary.OnlineProvider
import ru.elvaNex.src.modules.SettingsRepository

class GameViewModel(
    val onlineProvider : OnlineProvider,
    val settingsRepo : SettingsRepository
) : ViewModel() {

    private val _showInterstitialBeforeGame = MutableSharedFlow<Unit>()

    /**
     * Shows a loading dialog, then creates the game right away for VIP users or while the
     * interstitial countdown is above zero; otherwise asks for an interstitial first.
     */
    fun start(){
        viewModelScope.launch(Dispatchers.Default){
            showDialog(DialogState.Loading(message = "Загрузка"), true)
            // first() reads only the current value, so later settings changes don't rerun this
            // check.
            val isVip = settingsRepo.vip.first()
            // VIP users skip the interstitial countdown entirely.
            if (isVip){
                createGame()
                return@launch
            }
            val interstitialDownCouter = settingsRepo.interstitialDownCounter.first()
            // A countdown of zero or below means an interstitial is due, and the game is not
            // created here.
            if (interstitialDownCouter <= 0){
                delay(1000)
                _showInterstitialBeforeGame.tryEmit(Unit)
                return@launch
            }
            createGame()
        }
    }

    fun stopGameCreating(){
        showDialog(DialogState.Canceling(), soundEffect = false)
        onlineProvider.stopCreatingGameSession()
    }
}
