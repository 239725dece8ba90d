/*
 * Backs the carousing screen. On creation it checks registration off the main thread, then moves
 * the content state from Loading to Data or Error, and shows a one-time info dialog the first
 * time. The stage list and VIP flag come from the settings repository as state flows. A single
 * nullable dialog slot holds whichever dialog is open. Claiming a stage grants its rewards, ranks
 * up and closes the dialog, while watching an ad marks the stage, counts the view and re-opens the
 * rank-up dialog.
 */
package ru.elvaNex.src.screens.carousing

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import ru.elvaNex.src.auxiliary.CarousingProvider
import ru.elvaNex.src.auxiliary.OnlineProvider
import ru.elvaNex.src.auxiliary.RewardsProvider
import ru.elvaNex.src.modules.AudioTManager
import ru.elvaNex.src.modules.SettingsRepository

class CarousingViewModel(
    private val settingsRepo: SettingsRepository,
    private val onlineProvider: OnlineProvider,
    private val audioManager: AudioTManager
) : ViewModel() {


    sealed interface ContentState {
        data object Loading : ContentState
        data object Data : ContentState
        data object Error : ContentState
    }

    sealed interface DialogState {
        data object PremiumReward : DialogState
        data object Info : DialogState
        data class RankUp(val stage: CarousingProvider.Stage) : DialogState
    }

    /**
     * Holds null until the repository first emits, and keeps the upstream active for 5 seconds
     * after the last collector stops.
     */
    val carousing = settingsRepo.carousing
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)
    private val _content = MutableStateFlow<ContentState>(ContentState.Loading)
    val content = _content.asStateFlow()
    /**
     * Only one dialog can be open at a time: showing a dialog replaces the current one and null
     * means none.
     */
    private val _dialog = MutableStateFlow<DialogState?>(null)
    val dialog = _dialog.asStateFlow()
    /**
     * Keeps the running load so that a new call to loading can cancel it.
     */
    private var loadingJob: Job? = null

    val vip = settingsRepo.vip
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)


    fun showDialog(type: DialogState, soundEffect: Boolean = false) {
        if (soundEffect)
            audioManager.playEffect(AudioTManager.SOUND_ID_DIALOG_SHOW)

        _dialog.value = type
    }

    fun hideDialog(soundEffect: Boolean = false) {
        if (soundEffect)
            audioManager.playEffect(AudioTManager.SOUND_ID_DIALOG_CLOSE)

        _dialog.value = null
    }


    init {
        loading()
    }

    fun loading() {
        // Cancelling first stops an older load from overwriting the content state after this one.
        loadingJob?.cancel()

        loadingJob = viewModelScope.launch {
            _content.value = ContentState.Loading

            try {
                val userId = withContext(Dispatchers.IO) {
                    onlineProvider.checkRegistration()
                }

                // A null user id from the registration check is treated as a failed load.
                if (userId == null) {
                    _content.value = ContentState.Error
                    return@launch
                }

                // True means the info dialog has not been shown yet, so resetting it afterwards
                // shows the dialog only once.
                val dialogFirstViewed = settingsRepo.carousingInfo.first()

                if (dialogFirstViewed) {
                    delay(300)
                    showDialog(DialogState.Info, true)
                    settingsRepo.setCarousingInfo(false)
                }

                _content.value = ContentState.Data

            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                _content.value = ContentState.Error
            }
        }
    }

    fun checkRankUp() {
        viewModelScope.launch {
            // Takes the first completed stage in list order, and shows no dialog when no stage is
            // completed.
            val lastCheckpoint = settingsRepo.carousing
                .first()
                .find { it.state == CarousingProvider.STATE_COMPLETED }
                ?: return@launch
            delay(300)

            showDialog(DialogState.RankUp(lastCheckpoint), true)
        }
    }

    fun rewarding(stage: CarousingProvider.Stage) {
        viewModelScope.launch {
            val isVip = vip.first()

            audioManager.playEffect(AudioTManager.SOUND_ID_REWARDED)

            RewardsProvider.awarding(
                settingsRepo,
                stage.rewards
                    .filter { !it.premium || stage.adsWatched || isVip }
                    .map { it.reward }
            )

            CarousingProvider.rankUp(settingsRepo, stage.ind)
            hideDialog()
        }
    }

    fun onAdvWatched() {
        viewModelScope.launch {
            CarousingProvider.setAdsWatched(settingsRepo)
            settingsRepo.upCountCarousingAdsWatched()
            // Re-reads the stages from the repository, so the rank-up dialog reopens with the
            // stage as stored after the ad.
            checkRankUp()
        }
    }

}
