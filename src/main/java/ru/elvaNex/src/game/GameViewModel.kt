package ru.elvaNex.src.game

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import ru.elvaNex.src.auxiliary.OnlineProvider
import ru.elvaNex.src.modules.AssetsRepository
import ru.elvaNex.src.modules.AudioTManager
import ru.elvaNex.src.modules.SettingsRepository

/**
 * ViewModel игры.
 *
 * Хранит состояние игры и обрабатывает действия.
 *
 * @param onlineProvider провайдер онлайн-режима
 * @param settingsRepo репозиторий настроек
 * @param assetsRepo репозиторий ассетов
 */
class GameViewModel(
    private val onlineProvider: OnlineProvider,
    private val settingsRepo: SettingsRepository,
    private val assetsRepo: AssetsRepository,
    private val gameRegim: GameRegim,
    private val audioManager: AudioTManager,

) : ViewModel() {
    companion object {
        const val KEYBOARD_COUNT = 10


        const val MOD_NO = 0
        const val MOD_LETTER_X2 = 1
        const val MOD_LETTER_X3 = 2
        const val MOD_WORD_X2 = 3


        const val TIME_TO_OPPONENT = -6
        const val ORDER_DEFAULT_LIMIT = 1


        // Количество букв по раундам
        val COUNT_LETTERS = listOf(4, 4, 5, 5, 6, 6)
        /**
         * COUNT_LETTERS holds one entry per round, six entries. Keep its size equal to this count.
         */
        private const val COUNT_ROUNDS = 6

        const val KEYBOARD_COLUMNS = 5
        const val EDIT_COLUMNS = 7
        const val DELAY_LETTER = 120L
    }

    private var creatingJob: Job? = null
    private var gameEnded = false
    private var roundComplete = false
    private var timerJob: Job? = null
    private var tutorialStep2Showed = false
    private var dictionary: List<String> = ArrayList()

    /**
     * The game starts in the preparing state. The derived flows below take their first values from
     * it.
     */
    private val _content = MutableStateFlow(Content.getPreparingInstance())
    val content: StateFlow<Content> = _content.asStateFlow()
    private val _messageInfo = MutableStateFlow<String?>(null)
    val messageInfo: StateFlow<String?> = _messageInfo.asStateFlow()
    private val _dialog = MutableStateFlow<DialogState?>(null)
    val dialog: StateFlow<DialogState?> = _dialog.asStateFlow()

    /**
     * WhileSubscribed(5000) keeps the upstream alive for 5 seconds after the last collector
     * leaves, so a quick resubscribe does not restart it. The initial value is read from content
     * at construction, which is the preparing instance.
     */
    val availableLetters = content.map { it.availableLetters }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), content.value.availableLetters)

    val usedLetters = content.map { it.usedLetters }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), content.value.usedLetters)

    val gameReady = content.map { it.gameReady }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), content.value.gameReady)

    val interfaceBlocked = content.map { it.interfaceBlocked }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), content.value.interfaceBlocked)

    val substitutions = content.map { it.substitutions }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), content.value.substitutions)

    val mood = content.map { it.mood }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), content.value.mood)

    val seconds = content.map { it.seconds }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), content.value.seconds)

    val regim = content.map { it.regim }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), content.value.regim)

    /**
     * The score is 0 while the players list has no entry at this index.
     */
    val score1 = content.map { it.players.getOrNull(0)?.score ?: 0 }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), content.value.players.getOrNull(0)?.score ?: 0)

    val score2 = content.map { it.players.getOrNull(1)?.score ?: 0 }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), content.value.players.getOrNull(1)?.score ?: 0)

    // Строка игрока имеет вид "...&ник&стенд"
    val nickname1 = content.map { it.players.getOrNull(0)?.player?.split("&")?.getOrNull(1) ?: "" }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), content.value.players.getOrNull(0)?.player?.split("&")?.getOrNull(1) ?: "")

    /**
     * The player string is split on "&". The nickname is field 1 and the stand is field 2, so
     * "a&Bob&3" gives nickname "Bob" and stand 3. A missing player or a missing field gives an
     * empty nickname.
     */
    val nickname2 = content.map { it.players.getOrNull(1)?.player?.split("&")?.getOrNull(1) ?: "" }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), content.value.players.getOrNull(1)?.player?.split("&")?.getOrNull(1) ?: "")

    /**
     * A missing or non-numeric third field gives stand 0, never an exception.
     */
    val stand1 = content.map { it.players.getOrNull(0)?.player?.split("&")?.getOrNull(2)?.toIntOrNull() ?: 0 }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), content.value.players.getOrNull(0)?.player?.split("&")?.getOrNull(2)?.toIntOrNull() ?: 0)

    val stand2 = content.map { it.players.getOrNull(1)?.player?.split("&")?.getOrNull(2)?.toIntOrNull() ?: 0 }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), content.value.players.getOrNull(1)?.player?.split("&")?.getOrNull(2)?.toIntOrNull() ?: 0)

    /**
     * This is null until the players list has an entry at this index.
     */
    val player1 = content.map { it.players.getOrNull(0) }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), content.value.players.getOrNull(0))

    val player2 = content.map { it.players.getOrNull(1) }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), content.value.players.getOrNull(1))


    /**
     * This shows 0 until the settings repository emits its first value.
     */
    val coins = settingsRepo.coins
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    /**
     * With replay 0, an event emitted while nothing collects is lost. The one-slot buffer lets a
     * single event wait for a slow collector instead of suspending the sender.
     */
    private val _showInterstitialBeforeGame = MutableSharedFlow<Unit>(replay = 0, extraBufferCapacity = 1)
    val showInterstitialBeforeGame: SharedFlow<Unit> = _showInterstitialBeforeGame.asSharedFlow()

    private val _eventScrollLineOpponent = MutableSharedFlow<Int>(replay = 0, extraBufferCapacity = 1)
    val eventScrollLineOpponent: SharedFlow<Int> = _eventScrollLineOpponent.asSharedFlow()

    private val _eventShowPlayer = MutableSharedFlow<Int>(replay = 0, extraBufferCapacity = 1)
    val eventShowPlayer: SharedFlow<Int> = _eventShowPlayer.asSharedFlow()

    private val _eventTimedMessage = MutableSharedFlow<String>(replay = 0, extraBufferCapacity = 1)
    val eventTimedMessage: SharedFlow<String> = _eventTimedMessage.asSharedFlow()

    private val _eventCloseActivity = MutableSharedFlow<Unit>(replay = 0, extraBufferCapacity = 1)
    val eventCloseActivity: SharedFlow<Unit> = _eventCloseActivity.asSharedFlow()

    private val _eventSound = MutableSharedFlow<SoundTypes>(replay = 0, extraBufferCapacity = 1)
    val eventSound: SharedFlow<SoundTypes> = _eventSound.asSharedFlow()

    private val _eventVibro = MutableSharedFlow<Unit>(replay = 0, extraBufferCapacity = 1)
    val eventVibro: SharedFlow<Unit> = _eventVibro.asSharedFlow()

    private val _uiStateOrder = MutableStateFlow(UiStateOrder.getInstance())
    /**
     * combine emits only after all four sources have emitted once. Until then, subscribers see the
     * initial _uiStateOrder value with its own free counts, not the repository ones.
     */
    val uiStateOrder: StateFlow<UiStateOrder> = combine(
        _uiStateOrder,
        settingsRepo.freePivos,
        settingsRepo.freeMedovuhas,
        settingsRepo.freeSbitens
    ) { ui, freeP, freeM, freeS -> ui.copy(freePivos = freeP, freeMedovuha = freeM, freeSbitnya = freeS) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), _uiStateOrder.value)

    /**
     * Kotlin runs property initializers in declaration order before this block, so every flow
     * above exists by the time start() runs. Keep this block after them.
     */
    init {
        start()
    }

}
