/*
 * Backs the home screen: it turns stored settings into StateFlows for the UI, keeps track of which
 * single dialog is open, and sends button presses to game modes, the shop and app exit. At
 * construction it starts two independent coroutines. One runs the registration check and then
 * loads products; the other applies the database settings. Launch handlers read one-shot flags
 * with first() and clear them, so the first press can show a tutorial or an info dialog instead of
 * starting the game. Each persistent write runs in viewModelScope, so it is cancelled when the
 * ViewModel is cleared.
 */
package ru.elvaNex.src.screens.home

import android.app.Activity
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import ru.elvaNex.src.auxiliary.OnlineProvider
import ru.elvaNex.src.auxiliary.RewardsProvider
import ru.elvaNex.src.auxiliary.ShopProvider
import ru.elvaNex.src.auxiliary.StandsProvider
import ru.elvaNex.src.develop.DevelopActivity
import ru.elvaNex.src.game.GameActivity
import ru.elvaNex.src.modules.AdsProvider
import ru.elvaNex.src.modules.AudioTManager
import ru.elvaNex.src.modules.ReviewAndUpdate
import ru.elvaNex.src.modules.SettingsRepository
import ru.elvaNex.src.modules.findActivity

class HomeViewModel(
    internal val settingsRepo: SettingsRepository,
    internal val onlineProvider: OnlineProvider,
    internal val audioManager: AudioTManager,
    internal val adsProvider: AdsProvider,
    private val shopProvider: ShopProvider,
    private val reviewAndUpdate: ReviewAndUpdate,
) : ViewModel() {

    companion object {
        const val MAIL_DEV = "support@mail.example"
    }

    /**
     * Parameterless dialogs are data objects. NewStand and NotAuth carry the stand id or shop item
     * that the dialog needs to render.
     */
    sealed interface DialogState {
        data object Settings : DialogState
        data object NewGame : DialogState
        data object CoinsInfo : DialogState
        data object TokensInfo : DialogState
        data object MultiplayerOnlineInfo : DialogState
        data object MultiplayerChronicsInfo : DialogState
        data object Larchick : DialogState
        data class NewStand(val standId: Int) : DialogState
        data object Shop : DialogState
        data class NotAuth(val item: ShopProvider.ShopItem) : DialogState
        data object Stands : DialogState
    }

    /**
     * A null value means no dialog is shown. Since there is one slot, showing a dialog replaces
     * whichever dialog was open.
     */
    private val _dialog = MutableStateFlow<DialogState?>(null)
    val dialog = _dialog.asStateFlow()

    /**
     * Passed through from shopProvider as is, without stateIn, so its start and retention follow
     * shopProvider.
     */
    val shopItems = shopProvider.shopItems

    /**
     * With replay 0, a message emitted while nobody collects is lost. The single extra buffer slot
     * lets tryEmit succeed without suspending while a collector is slow.
     */
    internal val _eventToast = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val eventToast = _eventToast.asSharedFlow()
    val userChecked = onlineProvider.userChecked

    /**
     * Each stateIn below keeps the upstream collection alive for 5000 ms after the last subscriber
     * leaves, so a quick resubscribe, as on rotation, reuses it instead of restarting. The initial
     * value is shown until the repository emits.
     */
    val availableLarchick = settingsRepo.availableLarchick
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000L),
            initialValue = false,
        )
    val coins = settingsRepo.coins
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000L),
            initialValue = 0,
        )
    val tokens = settingsRepo.tokens
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000L),
            initialValue = 0,
        )
    val vibration = settingsRepo.vibration
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000L),
            initialValue = false,
        )
    val stand = settingsRepo.stand
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000L),
            initialValue = StandsProvider.default.id,
        )
    val standsInfo = settingsRepo.standsInfo
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000L),
            initialValue = false,
        )
    /**
     * The UI sees 0.5 for music and 1 for effects until the stored volumes arrive.
     */
    val musicVolume = settingsRepo.musicVolume
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000L),
            initialValue = 0.5f,
        )
    val effectsVolume = settingsRepo.effectsVolume
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000L),
            initialValue = 1f,
        )
    /**
     * combine over one flow passes an array of latest values, so stands.first() here is that
     * array's only element, the opened id collection. Filtering StandsProvider.stands keeps the
     * provider's order: with opened ids {5, 2}, the result lists stand 2 before stand 5 if the
     * provider has that order.
     */
    val openedStands = combine(
        settingsRepo.openedStands,
    ) { stands ->
        StandsProvider.stands.filter { stands.first().contains(it.id) }
    }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000L),
            initialValue = emptyList(),
        )
    /**
     * Starts as null, so the UI cannot tell "no reset time" from "not loaded yet" before the first
     * emission.
     */
    val adsRewardTimeReset = settingsRepo.adsRewardTimeReset
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000L),
            initialValue = null,
        )

    val vip = settingsRepo.vip
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000L),
            initialValue = false,
        )

    /**
     * Both loaders run as separate coroutines, so the order in which they finish is not fixed.
     */
    init {
        loading()
        loadingDbSettings()
    }

    /**
     * Products load only after checkRegistration finishes without error. A worker failure ends the
     * coroutine silently and skips loadProducts.
     */
    fun loading() {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    checkRegistration()
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                return@launch
            }
            try {
                // Runs on viewModelScope's dispatcher, not IO, after the registration check has
                // returned.
                loadProducts()
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                // проигнорировано
            }
        }
    }

    /**
     * Only the "ads_type" entry is applied. A null result from loadSettings means there is
     * nothing to apply.
     */
    fun loadingDbSettings() {
        viewModelScope.launch {
            try {
                val settings = withContext(Dispatchers.IO) {
                    loadSettings()
                } ?: return@launch

                settings.forEach {
                    // A non-numeric value makes toInt throw, which the catch below absorbs, and
                    // any entries after it are skipped. For example, a value of "2" calls
                    // setAdsType(2).
                    if (it.key == OnlineProvider.PARAMETER_ADS_TYPE) settingsRepo.setAdsType(it.value.toInt())
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                // проигнорировано
            }
        }
    }

    /**
     * The sound plays before the state change, so it also plays if the same dialog is already
     * shown.
     */
    fun showDialog(type: DialogState, soundEffect: Boolean = false) {
        if (soundEffect) audioManager.playEffect(AudioTManager.SOUND_ID_DIALOG_SHOW)
        _dialog.value = type
    }

    fun hideDialog(soundEffect: Boolean = false) {
        if (soundEffect) audioManager.playEffect(AudioTManager.SOUND_ID_DIALOG_CLOSE)
        _dialog.value = null
    }

    fun play(context: Context) {
        viewModelScope.launch {
            // When an update prompt is shown, nothing else happens and the tutorial flag stays set
            // for the next press.
            if(reviewAndUpdate.showUpdate()) return@launch

            val tutorial = settingsRepo.tutorial.first()
            if (tutorial) {
                // The flag is cleared before the tutorial starts, so later presses open the
                // NewGame dialog instead.
                settingsRepo.setTutorial(false)
                audioManager.playEffect(AudioTManager.SOUND_ID_CLICK)
                GameActivity.launchTutorial(context)
            } else showDialog(DialogState.NewGame, true)
        }
    }

    fun playMultiplayerChronics(context: Context) {
        viewModelScope.launch {
            // On the first press only the info dialog appears and the flag is cleared. The next
            // press, typically from that dialog, launches the mode.
            val show = settingsRepo.showMultiplayerChronicsInfo.first()
            if (show) {
                settingsRepo.setShowMultiplayerChronicsInfo(false)
                showDialog(DialogState.MultiplayerChronicsInfo, true)
                return@launch
            }

            // Closes any open dialog, such as the info dialog, silently before the game screen
            // opens.
            hideDialog()

            audioManager.playEffect(AudioTManager.SOUND_ID_CLICK)
            GameActivity.launchMultiplayerChronics(context)
        }
    }

    fun playMultiplayerOnline(context: Context) {
        viewModelScope.launch {
            val show = settingsRepo.showMultiplayerOnlineInfo.first()
            if (show) {
                // Same flow as the chronics mode, with its own flag and info dialog.
                settingsRepo.setShowMultiplayerOnlineInfo(false)
                showDialog(DialogState.MultiplayerOnlineInfo, true)
                return@launch
            }

            hideDialog()

            audioManager.playEffect(AudioTManager.SOUND_ID_CLICK)
            GameActivity.launchMultiplayerOnline(context)
        }
    }

    fun launchDevelop(context: Context) {
        audioManager.playEffect(AudioTManager.SOUND_ID_CLICK)
        DevelopActivity.launch(context)
    }

    /**
     * A shown review prompt cancels the exit for this press. If findActivity returns null, the
     * click sound plays but nothing is finished.
     */
    fun closeApp(context: Context) {
        viewModelScope.launch {
            if (reviewAndUpdate.showReview()) return@launch

            audioManager.playEffect(AudioTManager.SOUND_ID_CLICK)
            context.findActivity()?.finish()
        }
    }

    fun larchickRolling() {
        viewModelScope.launch {
            settingsRepo.setAvailableLarchick(false)
        }
    }

    fun larchickOpened() {
        viewModelScope.launch {
            settingsRepo.upCountOpenedLarchick()
        }
    }

    fun larchickAwarding(reward: RewardsProvider.Reward) {
        viewModelScope.launch {
            audioManager.playEffect(AudioTManager.SOUND_ID_REWARDED)
            // The single reward is wrapped in a one-element list for the list-based awarding call.
            RewardsProvider.awarding(settingsRepo, arrayListOf(reward))
        }
    }

    fun setStand(id: Int) {
        viewModelScope.launch {
            // The store write and any checks on the id are left to StandsProvider.
            StandsProvider.setStand(settingsRepo, id)
        }
    }

    fun standsInfoShowed() {
        viewModelScope.launch {
            settingsRepo.setStandsInfo(false)
        }
    }

    /**
     * Each call launches its own write, so rapid slider changes make concurrent writes whose
     * completion order is not fixed.
     */
    fun setMusicVolume(value: Float) {
        viewModelScope.launch {
            settingsRepo.setMusicVolume(value)
        }
    }

    fun setEffectsVolume(value: Float) {
        viewModelScope.launch {
            settingsRepo.setEffectsVolume(value)
        }
    }

    fun setVibration(value: Boolean) {
        viewModelScope.launch {
            settingsRepo.setVibration(value)
        }
    }

    /**
     * Runs the overload that takes the item first inside viewModelScope, so the caller does not
     * need a coroutine.
     */
    fun shopItemClick(activity: Activity, item: ShopProvider.ShopItem, authChecking: Boolean) {
        viewModelScope.launch {
            shopItemClick(item, authChecking, activity)
        }
    }

    /**
     * Public so the UI can retry; loading() also calls it after the registration check succeeds.
     */
    fun loadProducts() {
        shopProvider.loadProducts()
    }
}
