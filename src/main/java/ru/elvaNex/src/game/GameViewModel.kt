/*
 * Runs one word-building match from setup through six rounds to the result, and publishes its
 * state to the screen as flows. createGame builds an immutable Content snapshot for the chosen
 * regime. Letter taps go through addLetterToUsed, moveUsedLetter and returnLetterToAvailabled,
 * which rebuild the typed word and preview its score on the first player's open lines. writeWord
 * commits a line, plays out the opponent's move where the regime has one, and opens the next round
 * or ends the game. Every change writes an updated copy into _content, the derived StateFlows
 * slice it for the UI, one-shot effects leave through buffered SharedFlows, and endGame settles
 * counters, records and the result dialog once per game.
 */
package ru.elvaNex.src.game

import android.os.Parcelable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.Collections
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable
import ru.elvaNex.src.R
import ru.elvaNex.src.auxiliary.CarousingProvider
import ru.elvaNex.src.auxiliary.MoodProvider
import ru.elvaNex.src.auxiliary.OnlineProvider
import ru.elvaNex.src.auxiliary.StandsProvider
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
    internal val onlineProvider: OnlineProvider,
    internal val settingsRepo: SettingsRepository,
    private val assetsRepo: AssetsRepository,
    private val gameRegim: GameRegim,
    private val audioManager: AudioTManager,

) : ViewModel() {
    /**
     * Game-wide constants: the keyboard size, cell modifier codes, timer bounds, round layout and
     * animation pacing that the methods below share.
     */
    companion object {
        /**
         * Letters on the keyboard. LetterFromSet.getListInstance creates this many cells, and
         * refreshAvailabledTemp draws this many letters whenever it hides a new word.
         */
        const val KEYBOARD_COUNT = 10


        /**
         * Cell modifier codes. Each one is the last digit of a token in the mods string;
         * getLetterCostDefault doubles or triples a letter for the first two non-zero codes, and
         * calcLineScore doubles the whole line for MOD_WORD_X2.
         */
        const val MOD_NO = 0
        const val MOD_LETTER_X2 = 1
        const val MOD_LETTER_X3 = 2
        const val MOD_WORD_X2 = 3


        /**
         * Lower bound for the online countdown while writeWord waits for the opponent. Once
         * seconds reach this value the poll ends as OpponentTimeout, so the opponent gets about
         * six ticks past zero to answer.
         */
        const val TIME_TO_OPPONENT = -6
        /**
         * Orders allowed per game unless the mood forbids drinks; read by
         * UiStateOrder.getInstance.
         */
        const val ORDER_DEFAULT_LIMIT = 1


        // Количество букв по раундам
        val COUNT_LETTERS = listOf(4, 4, 5, 5, 6, 6)
        /**
         * Rounds per game, which is also the number of lines each player gets. Line i therefore
         * has COUNT_LETTERS[i] cells: 4, 4, 5, 5, 6, 6.
         */
        private const val COUNT_ROUNDS = 6

        const val KEYBOARD_COLUMNS = 5
        /**
         * Most letters the typed word may hold. Once usedLetters reaches this size,
         * addLetterToUsed leaves the state unchanged.
         */
        const val EDIT_COLUMNS = 7
        /**
         * Milliseconds per cell in the pause after a word is committed. writeWord waits (cells +
         * 8) * 120 ms, so a five-cell line gives 13 * 120 = 1560 ms.
         */
        const val DELAY_LETTER = 120L
    }

    /**
     * Coroutine of the current createGame run. It is cancelled when createGame starts again, so
     * two setups never both write _content.
     */
    private var creatingJob: Job? = null
    /**
     * Guard that lets endGame run only once per game; createGame clears it.
     */
    private var gameEnded = false
    /**
     * True from the moment writeWord starts committing until the next round opens. The countdown
     * ends the game as Timeout only while this is false, so waiting past zero for the opponent
     * never counts against the player.
     */
    internal var roundComplete = false
    private var timerJob: Job? = null
    /**
     * Limits tutorial step 2 to a single showing, whichever of the three letter actions first
     * produces a scoring line.
     */
    private var tutorialStep2Showed = false
    /**
     * Word list, loaded on the first createGame and then reused. Typed words count only if they
     * are in it, and refreshAvailabledTemp and the Sbiten hint both draw from it.
     */
    private var dictionary: List<String> = ArrayList()

    /**
     * Single source of truth for the match. Each change replaces it with an updated copy, and
     * every derived flow below is computed from it.
     */
    internal val _content = MutableStateFlow(Content.getPreparingInstance())
    val content: StateFlow<Content> = _content.asStateFlow()
    /**
     * Text for the in-game status line, such as sending or waiting for the opponent; null hides
     * the line.
     */
    private val _messageInfo = MutableStateFlow<String?>(null)
    val messageInfo: StateFlow<String?> = _messageInfo.asStateFlow()
    /**
     * Dialog currently on screen, or null. Only showDialog and hideDialog write it.
     */
    private val _dialog = MutableStateFlow<DialogState?>(null)
    val dialog: StateFlow<DialogState?> = _dialog.asStateFlow()

    /**
     * Each derived StateFlow here maps one field of content and drops repeats with
     * distinctUntilChanged. It stays collected for 5 seconds after the last subscriber leaves, so
     * a short gap between subscribers does not restart it. Its initial value is read from content
     * when the view model is built.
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
     * Score of player 0, and for score2 of player 1. Both read 0 while players is empty, as in the
     * preparing state, and score2 stays 0 in the one-player tutorial.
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

    val nickname2 = content.map { it.players.getOrNull(1)?.player?.split("&")?.getOrNull(1) ?: "" }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), content.value.players.getOrNull(1)?.player?.split("&")?.getOrNull(1) ?: "")

    /**
     * Stand is the third &-separated field parsed as an Int. For "0&Игрок&3" the nickname is the
     * second field and the stand is 3; a missing or non-numeric field gives "" for the nickname
     * and 0 for the stand.
     */
    val stand1 = content.map { it.players.getOrNull(0)?.player?.split("&")?.getOrNull(2)?.toIntOrNull() ?: 0 }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), content.value.players.getOrNull(0)?.player?.split("&")?.getOrNull(2)?.toIntOrNull() ?: 0)

    val stand2 = content.map { it.players.getOrNull(1)?.player?.split("&")?.getOrNull(2)?.toIntOrNull() ?: 0 }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), content.value.players.getOrNull(1)?.player?.split("&")?.getOrNull(2)?.toIntOrNull() ?: 0)

    /**
     * Whole Player objects, so any change to a player's lines, letters or score emits again.
     */
    val player1 = content.map { it.players.getOrNull(0) }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), content.value.players.getOrNull(0))

    val player2 = content.map { it.players.getOrNull(1) }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), content.value.players.getOrNull(1))


    /**
     * Coin balance from settings, shared with the same 5-second policy as the content slices.
     */
    val coins = settingsRepo.coins
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    /**
     * One-shot events. Replay 0 means a late collector never sees past events, and a tryEmit with
     * no collector is dropped. The one-slot buffer lets tryEmit succeed without suspending while a
     * collector is busy.
     */
    private val _showInterstitialBeforeGame = MutableSharedFlow<Unit>(replay = 0, extraBufferCapacity = 1)
    val showInterstitialBeforeGame: SharedFlow<Unit> = _showInterstitialBeforeGame.asSharedFlow()

    /**
     * Carries the opponent line index, so the screen can scroll there before the opponent's word
     * appears.
     */
    private val _eventScrollLineOpponent = MutableSharedFlow<Int>(replay = 0, extraBufferCapacity = 1)
    val eventScrollLineOpponent: SharedFlow<Int> = _eventScrollLineOpponent.asSharedFlow()

    /**
     * Carries the index of the player to show: 1 while the opponent's move plays out, 0
     * afterwards.
     */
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

    /**
     * Order menu state. The public uiStateOrder combines it with the free counts of the three
     * drinks from settings through OrderFreeCountsUpdate, so it changes whenever either the menu
     * or those counts change.
     */
    internal val _uiStateOrder = MutableStateFlow(UiStateOrder.getInstance())
    val uiStateOrder: StateFlow<UiStateOrder> = combine(
        _uiStateOrder,
        settingsRepo.freePivos,
        settingsRepo.freeMedovuhas,
        settingsRepo.freeSbitens
    ) { ui, freeP, freeM, freeS -> OrderFreeCountsUpdate()(ui, freeP, freeM, freeS) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), _uiStateOrder.value)

    // региссер о работе с текстом. Для прогресс бара, тд
    var registerTextAction = { isShow: Boolean, coroutineScope: CoroutineScope, text: String -> }
    var registerProgressAction = {isShow: Boolean, coroutineScope: CoroutineScope-> }

    var registerZoomValue = {}

    /**
     * Setup begins as soon as the view model is constructed.
     */
    init {
        start()
    }

    /**
     * Shows a loading dialog, then creates the game right away for VIP users or while the
     * interstitial countdown is above zero; otherwise asks for an interstitial first.
     */
    fun start(){
        viewModelScope.launch(Dispatchers.Default){
            showDialog(DialogState.Loading(message = "Загрузка"), true)
            // VIP users skip the interstitial check and go straight to createGame.
            val isVip = settingsRepo.vip.first()
            if (isVip){
                createGame()
                return@launch
            }
            // The counter drops on every endGame that has a result and on onExit, and
            // onIterstitialShowed resets it. At zero or below, this path does not call createGame;
            // it waits one second and asks the UI for an interstitial.
            val interstitialDownCouter = settingsRepo.interstitialDownCounter.first()
            if (interstitialDownCouter <= 0){
                delay(1000)
                _showInterstitialBeforeGame.tryEmit(Unit)
                return@launch
            }
            createGame()
        }
    }

    /**
     * Replaces the current dialog with Canceling, then asks the online provider to stop creating
     * the session.
     */
    fun stopGameCreating(){
        showDialog(DialogState.Canceling(), soundEffect = false)
        onlineProvider.stopCreatingGameSession()
    }

    // Creating a game: shows the loading dialog, resets the content state, loads the dictionary and settings,
    // builds the game for the current regime and publishes the resulting content.
    fun createGame() {
        // Cancelling the previous job first means only one setup runs at a time.
        creatingJob?.cancel()
        creatingJob = viewModelScope.launch(Dispatchers.Default) {
            showDialog(DialogState.Loading(message = "Загрузка"), false)
            // Timer, flags and content are reset before anything loads, so a repeated call starts
            // again from the preparing state.
            stopTimer()
            roundComplete = false
            gameEnded = false
            _content.value = Content.getPreparingInstance()
            try {
                // The dictionary is loaded only on the first call and kept across later games.
                if(dictionary.isEmpty()) dictionary = assetsRepo.dictionary()
                val nickname = settingsRepo.nickname.first().ifEmpty { "Игрок" }
                val stand = settingsRepo.stand.first()

                val result = when(gameRegim) {
                    GameRegim.Tutorial -> {
                        // Tutorial: a single local player whose string joins 0, the nickname and
                        // the stand with &, with myInd 1, the tutorial mood, fresh random mods and
                        // no opponent rounds.
                        arrayListOf("0&$nickname&$stand").let {
                            CreatedGame(0, 1, it, MoodProvider.tutorialMood, randMods(), Collections.emptyList<Round>())
                        }
                    }
                    GameRegim.Singleplayer -> null
                    // Chronicles: each remote step runs on IO in a fixed order: user id, then a
                    // version value, then the chronicle search. Any failure shows a dialog and
                    // ends the coroutine, and only Success data becomes the game.
                    GameRegim.MultiplayerChronics -> {
                        val userId = withContext(Dispatchers.IO) { ChronicsUserIdQuery(this@GameViewModel).run() }
                        if(userId == null) {
                            showDialog(DialogState.Error(), true)
                            return@launch
                        }
                        val appVersionData = withContext(Dispatchers.IO) { AppVersionSettQuery(this@GameViewModel).run() }
                        if(appVersionData == null) {
                            showDialog(DialogState.Error(), true)
                            return@launch
                        }
                        // A version value above 5 stops setup with NeedAppUpdate. A non-numeric
                        // value makes toInt throw, which the catch below turns into the error
                        // dialog.
                        if(5 < appVersionData.value.toInt()) {
                            showDialog(DialogState.NeedAppUpdate(), true)
                            return@launch
                        }
                        withContext(Dispatchers.IO) { ChronicResultQuery(this@GameViewModel, userId, nickname, stand).run() }.let { result ->
                            when(result) {
                                is OnlineProvider.FindingChronicsResult.Error -> {
                                    showDialog(DialogState.Error(), true)
                                    return@launch
                                }
                                is OnlineProvider.FindingChronicsResult.Failure -> {
                                    showDialog(DialogState.NotChronics(), true)
                                    return@launch
                                }
                                is OnlineProvider.FindingChronicsResult.Success -> result.data
                            }
                        }
                    }
                    // Online: obtains a user id, then creates a session. Canceled closes the
                    // screen instead of showing an error.
                    GameRegim.MultiplayerOnline -> {
                        val userId = withContext(Dispatchers.IO) { OnlineUserIdQuery(this@GameViewModel).run() }
                        if(userId == null) {
                            showDialog(DialogState.Error(), true)
                            return@launch
                        }
                        withContext(Dispatchers.IO) { CreateGameSessionCall(this@GameViewModel, userId, nickname, stand).run() }.let { result ->
                            when(result){
                                is OnlineProvider.CreatingGameResult.Canceled -> { _eventCloseActivity.tryEmit(Unit); return@launch }
                                is OnlineProvider.CreatingGameResult.Error -> { showDialog(DialogState.Error(), true); return@launch }
                                is OnlineProvider.CreatingGameResult.Success -> result.data
                            }
                        }
                    }
                }
                // Any regime branch that yields no game data ends here with the error dialog.
                if(result == null) {
                    showDialog(DialogState.Error(), true)
                    return@launch
                }

                /**--- Обработка success ---*/

                _uiStateOrder.value = UiStateOrder.getInstance(result.mood)
                // Builds play content, then fills it in two steps. First, a ten-letter keyboard
                // that contains the letters of a hidden short dictionary word (encodeWord true,
                // round 1). Second, the mods string stamped onto the cells of every player.
                Content.getPlayContentInstance(
                    result.id,
                    gameRegim,
                    result.myInd,
                    result.mood,
                    result.mods,
                    result.players,
                    COUNT_ROUNDS,
                    COUNT_LETTERS,
                    result.rounds
                ).let {
                    it.copy(
                        availableLetters = refreshAvailabledTemp(
                            availableLetters = LetterFromSet.getListInstance(),
                            mood = it.mood,
                            encodeWord = true,
                            round = 1
                        ),
                        players = addLettersModsTemp(
                            players = it.players,
                            mods = result.mods
                        )
                    )
                }.let {
                    _content.value = it
                }
                // The loading dialog closes only after the finished content is published, so the
                // board never shows the preparing state behind it.
                hideDialog(true)
                // Only networked games count towards games played.
                if(gameRegim == GameRegim.MultiplayerChronics || gameRegim == GameRegim.MultiplayerOnline) {
                    settingsRepo.upGamesPlayed()
                }
                if(gameRegim == GameRegim.MultiplayerOnline){
                    // Only online play runs the countdown; in the other regimes seconds keep their
                    // set values.
                    resetTimer()
                }
                // Short pause so the round banner appears after the dialog closes. The tutorial
                // then waits a little longer and opens its first step.
                delay(300L)
                _eventTimedMessage.tryEmit("Раунд ${_content.value.round}")
                if(gameRegim != GameRegim.Tutorial) return@launch
                delay(600L)
                showDialog(DialogState.Tutorial(step = 0), true)
            } catch (_: Exception) {
                showDialog(DialogState.Error(), true)
            }
        }
    }

    /**
     * Writes the word of the given line: blocks the input, sends the word when playing online,
     * plays out the opponent's word where the regime has one, and moves on to the next round
     * or ends the game.
     */
    fun writeWord(indLine: Int) {
        // The block flag rejects letter taps and a second writeWord while a word is being
        // processed. The finally clause clears it on every exit, including the early returns.
        if (_content.value.interfaceBlocked) return else _content.update { it.copy(interfaceBlocked = true) }
        viewModelScope.launch(Dispatchers.Default){
            try {
                // Set before committing, so the timer cannot end the game as Timeout while this
                // method waits.
                roundComplete = true
                _eventSound.tryEmit(SoundTypes.WriteWord)
                // Commits the line for player 0: its previewed score is added and the line is
                // marked complete. Then every letter returns to the keyboard and the typed word
                // empties, which also clears the previews on the remaining open lines.
                _content.update {
                    returnLetterToAvailableTemp(it.copy(
                        players = it.players.map { iPlayer ->
                            if (iPlayer.ind == 0) writeWordTemp(iPlayer, indLine)
                            else iPlayer
                        }), null)
                }
                // Waits for the commit animation; for a six-cell line that is (6 + 8) * 120 = 1680
                // ms.
                delay((_content.value.players[0].lines[indLine].letters.size + 8) * DELAY_LETTER)
                if (_content.value.regim == GameRegim.MultiplayerOnline) {
                    // The player with myInd 1 appends its own move to rounds, so after six rounds
                    // the list holds six moves; endGame checks that size before sending
                    // chronicles.
                    if (_content.value.myInd == 1) _content.update {
                        it.copy(
                            rounds = it.rounds + Round(indLine, it.players[0].lines[indLine].word)
                        )
                    }
                    showGameMessage("Отправка…")
                    // The word is sent at most twice. Success moves on. NotFound means the room is
                    // gone and the opponent counts as having left. An Error on the second attempt
                    // ends the game with the error dialog.
                    for (attempt in 0..1) {
                        when (withContext(Dispatchers.IO) { SendWordCall(this@GameViewModel, indLine)() }) {
                            is OnlineProvider.UpdateRoomResult.Success -> {
                                hideGameMessage()
                                break
                            }
                            is OnlineProvider.UpdateRoomResult.NotFound -> {
                                hideGameMessage()
                                endGame(EndGameTypes.OpponentLeft)
                                delay(500L)
                                return@launch
                            }
                            is OnlineProvider.UpdateRoomResult.Error -> {
                                if (attempt == 1) {
                                    hideGameMessage()
                                    endGame(null)
                                    delay(500L)
                                    return@launch
                                }
                                // one retry
                            }
                        }
                    }
                    showGameMessage("Ожидание хода соперника…")
                }
                var opponentWord: String = ""
                var opponentIndLine: Int = 0
                // Chronicle moves were loaded at setup, and round r takes rounds[r - 1].
                if (_content.value.regim == GameRegim.MultiplayerChronics) {
                    val roundData = _content.value.rounds[_content.value.round - 1]
                    opponentWord = roundData.word
                    opponentIndLine = roundData.indLine
                } else if (_content.value.regim == GameRegim.MultiplayerOnline) {
                    // Polls until the opponent's word arrives, waiting one second after each
                    // OldData. OldData resets the error count, so only two Errors in a row end the
                    // game, and NotFresh ends it as OpponentLeft.
                    var consecutiveErrors = 0
                    polling@ while (true) {
                        // Timeout has expired
                        if (_content.value.seconds <= TIME_TO_OPPONENT) {
                            endGame(EndGameTypes.OpponentTimeout)
                            delay(500L)
                            return@launch
                        }

                        when (val res = withContext(Dispatchers.IO) { CheckOpponentWordCall(this@GameViewModel)() }) {
                            is OnlineProvider.CheckRoomResult.NewData -> {
                                hideGameMessage()
                                opponentWord    = res.word
                                opponentIndLine = res.indLine
                                break@polling
                            }
                            is OnlineProvider.CheckRoomResult.OldData -> {
                                delay(1000)
                                consecutiveErrors = 0
                                // continue
                            }
                            is OnlineProvider.CheckRoomResult.NotFound -> {
                                hideGameMessage()
                                // Room not found: time is up → OpponentTimeout, else OpponentLeft
                                endGame(
                                    if (_content.value.seconds > 0) EndGameTypes.OpponentLeft
                                    else EndGameTypes.OpponentTimeout
                                )
                                delay(500L)
                                return@launch
                            }
                            is OnlineProvider.CheckRoomResult.Error -> {
                                consecutiveErrors++
                                delay(500L)
                                if (consecutiveErrors > 1) {
                                    hideGameMessage()
                                    endGame(null)
                                    delay(500L)
                                    return@launch
                                }
                                // one retry
                            }
                            is OnlineProvider.CheckRoomResult.NotFresh -> {
                                hideGameMessage()
                                endGame(EndGameTypes.OpponentLeft)
                                delay(500L)
                                return@launch
                            }
                        }
                    }
                }
                // Plays out the opponent's move: shows player 1 and scrolls to its line, fills the
                // word into that one line only, then commits it with the same pause as the
                // player's own word before switching back to player 0.
                if (_content.value.regim == GameRegim.MultiplayerChronics || _content.value.regim == GameRegim.MultiplayerOnline) {
                    _eventShowPlayer.tryEmit(1)
                    _eventScrollLineOpponent.tryEmit(opponentIndLine)
                    delay(1000L)
                    _content.update {
                        it.copy(
                            players = it.players.map { iPlayer ->
                                if (iPlayer.ind == 1) applyWordTemp(opponentWord, iPlayer, opponentIndLine, it.mood, it.round)
                                else iPlayer
                            }
                        )
                    }
                    delay(500L)
                    _eventSound.tryEmit(SoundTypes.WriteWord)
                    _content.update { it.copy(
                        players = it.players.map { iPlayer ->
                            if (iPlayer.ind == 1) writeWordTemp(iPlayer, opponentIndLine)
                            else iPlayer
                        })
                    }
                    delay((_content.value.players[1].lines[opponentIndLine].letters.size + 8) * DELAY_LETTER)
                    _eventShowPlayer.tryEmit(0)
                    delay(1000L)
                }
                // Rounds 1 to 5 open the next round with a fresh keyboard that again hides a word,
                // while round 6 ends the game with EndGame.
                if (_content.value.round != COUNT_ROUNDS) {
                    _eventSound.tryEmit(SoundTypes.RefreshLetters)
                    _content.update {
                        // Since this branch runs only when round differs from COUNT_ROUNDS, a
                        // round below 6 simply increments, for example 3 becomes 4.
                        val newRound = if (it.round < COUNT_ROUNDS) it.round + 1 else it.round
                        it.copy(
                            round = newRound,
                            seconds = 2,
                            availableLetters = refreshAvailabledTemp(it.availableLetters, it.mood, true, newRound),
                        )
                    }
                    _eventTimedMessage.tryEmit("Раунд " + _content.value.round)
                    if (gameRegim == GameRegim.MultiplayerOnline) resetTimer()
                    // roundComplete is cleared after the timer restarts, which re-arms the Timeout
                    // check for the new round.
                    roundComplete = false
                    // Tutorial steps 3, 4 and 5 follow the start of rounds 2, 3 and 4.
                    if (gameRegim == GameRegim.Tutorial) {
                        delay(800L)
                        val round = _content.value.round
                        if (round == 2) showDialog(DialogState.Tutorial(step = 3), true)
                        if (round == 3) showDialog(DialogState.Tutorial(step = 4), true)
                        if (round == 4) showDialog(DialogState.Tutorial(step = 5), true)
                    }
                    delay(500L)
                } else {
                    endGame(EndGameTypes.EndGame)
                    delay(500L)
                }
            } catch (_: Exception) {
                // Any exception in the flow above ends the game with the error dialog. The same
                // rule applies in the catch blocks of the letter actions below.
                endGame(null)
                delay(500L)
            } finally {
                _content.update { it.copy(interfaceBlocked = false) }
            }
        }
    }

    /**
     * Returns one letter, given by its keyboard index, to the keyboard, or every letter when the
     * index is null, and recomputes the preview. It does nothing while input is blocked, and the
     * two cases play different sounds.
     */
    fun returnLetterToAvailabled(indLetter: Int?){
        if(_content.value.interfaceBlocked) return
        if(indLetter == null) _eventSound.tryEmit(SoundTypes.ReturnLetters) else _eventSound.tryEmit(SoundTypes.LetterClick)
        viewModelScope.launch {
            try{
                _content.update { content2 ->
                    returnLetterToAvailableTemp(content2, indLetter)
                }
                // Tutorial: show step 2 once in round 1, as soon as a line of the first player scores
                if(gameRegim == GameRegim.Tutorial && _content.value.round == 1 && !tutorialStep2Showed && _content.value.players[0].lines.any{ line -> line.score != 0 }){
                    delay(300)
                    tutorialStep2Showed = true
                    showDialog(DialogState.Tutorial(false, step = 2), true)
                }
            }
            catch (e: Exception){
                endGame(null)
            }
        }
    }
    /**
     * Appends keyboard letter id to the typed word and previews it. Only a dictionary word fills
     * the player's open lines; for example, a five-letter dictionary word shows on every open line
     * with at least five cells, the lines of index 2 to 5.
     */
    fun addLetterToUsed(id: Int){
        if(_content.value.interfaceBlocked) return
        viewModelScope.launch {
            try{
                _content.update{ content2 ->
                    if(content2.usedLetters.size != EDIT_COLUMNS){
                        val availableLetters = content2.availableLetters.map { letter ->
                            if (letter.ind == id) {
                                // An already selected letter leaves the state unchanged
                                if (letter.selected) {
                                    return@update content2
                                }
                                letter.copy(selected = true)
                            } else {
                                letter
                            }
                        }
                        // The appended letter is the selected copy. If id is not on the keyboard,
                        // first throws, and the catch ends the game.
                        val usedLetters = content2.usedLetters + availableLetters.first { it.ind == id }.copy()
                        var word = usedLetters.map {it.char.toString()}.joinToString("")
                        // A string that is not in the dictionary becomes "", so applyWordTemp
                        // clears every open line instead of showing a partial word.
                        if(!dictionary.contains(word)) word = ""

                        val player = applyWordTemp(word, content2.players[0], null, content2.mood, content2.round)
                        _eventSound.tryEmit(SoundTypes.LetterClick)
                        content2.copy(availableLetters = availableLetters, usedLetters = usedLetters, players = content2.players.map { if (it.ind == 0) player else it })
                    } else {
                        content2
                    }
                }

                if(gameRegim == GameRegim.Tutorial && _content.value.round == 1 && !tutorialStep2Showed && _content.value.players[0].lines.any{ line -> line.score != 0 }){
                    delay(300)
                    tutorialStep2Showed = true
                    showDialog(DialogState.Tutorial(false, step = 2), true)
                }
            }
            catch (e: Exception){
                endGame(null)
            }
        }
    }
    /**
     * Moves a typed letter from position from to position to and previews the new word. For [a, b,
     * c] with from 0 and to 2, removeAt leaves [b, c] and add puts a at the end: [b, c, a]. An
     * index out of range throws and ends the game.
     */
    fun moveUsedLetter (from: Int, to: Int){
        if(_content.value.interfaceBlocked) return
        viewModelScope.launch {
            try{
                _content.update { content2 ->
                    val usedLetters = content2.usedLetters.toMutableList().apply { add(to, removeAt(from)) }.toList()
                    var word = usedLetters.map {it.char.toString()}.joinToString("")
                    if(!dictionary.contains(word)) word = ""
                    val player = applyWordTemp(word, content2.players[0], null, content2.mood, content2.round)
                    content2.copy(usedLetters = usedLetters, players = content2.players.map { if (it.ind == 0) player else it })
                }
                if(gameRegim == GameRegim.Tutorial && _content.value.round == 1 && !tutorialStep2Showed && _content.value.players[0].lines.any{ line -> line.score != 0 }){
                    delay(300)
                    tutorialStep2Showed = true
                    showDialog(DialogState.Tutorial(false, step = 2), true)
                }
            }
            catch (e: Exception){
                endGame(null)
            }
        }
    }
    /**
     * Spends one substitution to redraw only the unselected keyboard letters; letters already in
     * the word keep their cells. With no substitutions left nothing happens. A game starts with 2
     * and each Pivo adds one.
     */
    fun refreshAvailabled(){
        if(_content.value.substitutions == 0) return
        _eventSound.tryEmit(SoundTypes.RefreshLetters)
        viewModelScope.launch {
            try{
                _content.update { content2 ->
                    content2.copy(
                        substitutions = content2.substitutions - 1,
                        availableLetters =  refreshAvailabledTemp(content2.availableLetters, content2.mood, false, content2.round)
                    )
                }
            }
            catch (e: Exception){
                endGame(null)
            } finally {
                // After a 500 ms pause the block flag is cleared whatever happened above.
                delay(500)
                _content.update { content2 ->
                    content2.copy(interfaceBlocked = false)
                }
            }
        }
    }

    /////////////////////////////// Utils ///////////////////////////////

    //Создает последовательность модами
    internal fun randMods(): String {
        //Временный список для получения неповторяющихся долей
        val mods = mutableListOf<String>()
        //Список модов для распределения
        val amounts = arrayListOf(1, 1, 2, 3)
        //Список полей на которые происходит раскидывание
        val allFields = arrayListOf<Int>()
        (0 until COUNT_ROUNDS).forEach {
            // Each line index goes in twice and one copy is removed per placed modifier, so no
            // line gets more than two modifiers.
            allFields.add(it)
            allFields.add(it)
        }
        //Результат в виде строки
        var result = ""
        //Раскидываем моды вплоть до опустошения
        while (amounts.isNotEmpty()) {
            //индекс поля
            val indField = allFields.random()
            //индекс доли
            val ind = (0 until COUNT_LETTERS[indField]).random()

            //Если такой доли еще нет - записываем мод
            if ("$indField$ind" !in mods) {
                //Добавляем мод во временный список
                mods.add("$indField$ind")
                //Удаляем одно вхождение поля из оставшихся
                allFields.remove(indField)
                //Заносим результат записи
                if (result.isNotEmpty()) {
                    // Tokens are joined with "_", so addLettersModsTemp can split them apart.
                    result += "_"
                }
                result += "$indField$ind${amounts[0]}"
                //Удаляем использованный мод
                amounts.removeAt(0)
            }
        }
        // A result looks like "021_131_452_503". A drawn cell that already holds a modifier is
        // simply drawn again, so exactly four distinct cells get one.
        return result
    }

    //Расставляет моды на доли игроков, mods - строка вида "ABC_DEF", где A - индекс линии, B - индекс доли, C - мод
    private fun addLettersModsTemp(players: List<Player>, mods: String): List<Player> {
        // Tokens that are not exactly three characters long are dropped, so an empty mods string
        // leaves every cell with code 0.
        val preMods = mods.split("_").filter { it.length == 3 }

        // Every player gets the same layout. A cell takes the last digit of the token that starts
        // with its line and cell digits, and a cell with no matching token gets MOD_NO.
        return players.map { player ->
            player.copy(
                lines = player.lines.map { line ->
                    line.copy(
                        letters = line.letters.map { letter ->
                            val prModStr = preMods.find { it.startsWith("${letter.indLine}${letter.ind}") }
                            val prMod = if (prModStr == null) 0 else prModStr.takeLast(1).toInt()
                            letter.copy(
                                mod = prMod
                            )
                        }
                    )
                }
            )
        }
    }

    //Обновляет невыбранные доступные буквы
    private fun refreshAvailabledTemp(
        availableLetters: List<LetterFromSet>,
        mood: Int,
        encodeWord: Boolean,
        round: Int
    ): List<LetterFromSet> {
        //Перемешанный алфавит
        val resetList = ('а'..'я').toList().shuffled()
        //Количество букв для обновления
        var count = 0
        //Если нужно загадать слово - буквы слова идут первыми, иначе берем буквы, которых нет среди невыбранных
        val shuffledList = if (encodeWord) {
            // Picks one random dictionary word of 2 to 4 letters. The dictionary must contain at
            // least one such word, otherwise indexing the empty list throws.
            val wordTarget = (dictionary.filter { it.length in 2..4 }
                .shuffled()
                .take(2)[0])
                .toList()
            //Сортируем алфавит так, чтобы буквы слова шли первыми
            val punctuatedList = resetList
                .sortedWith(compareBy<Char> { it !in wordTarget })
            // The sort is stable, so the distinct letters of the target word lead the shuffled
            // alphabet while the rest keep their random order. Taking ten letters therefore always
            // includes the whole word; a word with three distinct letters leaves seven random
            // others.
            count = KEYBOARD_COUNT
            punctuatedList
        } else {
            // Without a hidden word, only as many letters as are unselected are redrawn. They come
            // from the alphabet minus the current unselected letters, so no redrawn letter repeats
            // one that is being replaced.
            count = availableLetters.count { !it.selected }
            val mapList = availableLetters
                .filter { !it.selected }
                .map { it.char }
            //Уточненный ассортимент букв
            resetList.filter { it !in mapList }
        }
        //Перемешанный список, готовый для расставления на доли
        var reshuffledList = shuffledList
            .take(count)
            .shuffled()
        // Round 1 of the tutorial always gets the same fixed ten letters instead of a random set.
        if (gameRegim == GameRegim.Tutorial && round == 1 && encodeWord) {
            reshuffledList = "словоарбне".toList()
        }
        //Индекс расставляемой буквы
        var indReshuffledList = 0

        // Walks the keyboard in order and gives the next drawn letter to each unselected cell,
        // while selected cells keep their letter. The flipNonce bump makes the copy unequal even
        // when the same letter and score come back, so availableLetters emits again.
        return availableLetters.map { letter ->
            if (!letter.selected) {
                val char = reshuffledList[indReshuffledList]
                indReshuffledList++
                letter.copy(
                    char = char,
                    score = getLetterCostDefault(char, 0, mood, round),
                    flipNonce = letter.flipNonce + 1
                )
            } else {
                letter
            }
        }
    }

    //Применяет слово к незаполненным линиям игрока. Если indLine не равно null - применяем слово только к линии с этим индексом
    private fun applyWordTemp(word: String, player: Player, indLine: Int?, mood: Int, round: Int): Player {
        // Fills the word into every open line, or only into line indLine when it is given. A word
        // longer than a line's cells clears that line. For a four-letter word on a six-cell line,
        // cells 0 to 3 take its letters and cells 4 and 5 become null, each priced with its own
        // modifier.
        return player.copy(
            lines = player.lines.map { line ->
                if (!line.complete && (indLine == null || line.ind == indLine)) {
                    //Слово, если оно помещается в линию
                    val tWord = if (word.length <= line.letters.size) word else ""
                    //Обновляем буквы
                    val letters = line.letters.map { letter ->
                        //Буква, которую нужно назначить по слову
                        val char = if (tWord.isEmpty() || tWord.length < letter.ind + 1) {
                            null
                        } else tWord[letter.ind]

                        letter.copy(
                            char = char,
                            score = getLetterCostDefault(char, letter.mod, mood, round)
                        )
                    }

                    // The line score is recomputed from the new letters, so a later writeWordTemp
                    // adds exactly the score shown in the preview.
                    line.copy(
                        word = tWord,
                        score = calcLineScore(tWord, letters, mood),
                        letters = letters
                    )
                } else {
                    line
                }
            }
        )
    }

    //Помечает линию с индексом indLine как записанную и добавляет ее очки к счету игрока
    private fun writeWordTemp(player: Player, indLine: Int): Player {
        // Adds the line's current score to the player's total, then marks the line and its letters
        // complete. applyWordTemp skips complete lines, so later previews never change it.
        return player.copy(
            score = player.score + player.lines[indLine].score,
            lines = player.lines.map { line ->
                if (line.ind == indLine) {
                    val letters = line.letters.map { letter ->
                        letter.copy(
                            complete = true
                        )
                    }

                    line.copy(
                        complete = true,
                        letters = letters
                    )
                } else {
                    line
                }
            }
        )
    }

    /**
     * Pure helper: deselects the keyboard letter at ind, or every letter when ind is null. The
     * matching used letters are removed, or all of them when ind is null. The remaining letters
     * are rejoined in order, and player 0 is previewed with that word, or with "" if it is not in
     * the dictionary.
     */
    fun returnLetterToAvailableTemp(content: Content, ind: Int?): Content {
        //временный список доступных букв
        var availableLetters = content.availableLetters
            //снимаем выделение с буквы с индексом ind, или со всех букв, если ind равен null
            .map { letter ->
                if (ind == null || letter.ind == ind) {
                    letter.copy(
                        selected = false
                    )
                } else {
                    letter
                }
            }

        //временный список использованных букв
        val usedLetters = content.usedLetters
            //убираем букву с индексом ind, или все буквы, если ind равен null
            .filter { ind != null && it.ind != ind }

        //слово, собранное из оставшихся букв
        val busyWord = usedLetters
            .joinToString("") { it.char.toString() }

        //слово применяется, только если оно есть в словаре
        val word = if (busyWord in dictionary) busyWord else ""
        //Пересчитываем линии первого игрока
        val player = applyWordTemp(
            word,
            content.players[0],
            null,
            content.mood,
            content.round
        )

        // Only player 0 is replaced, so the opponent's lines are never touched by letter actions.
        val players = content.players.map { p ->
            if (p.ind == 0) {
                player
            } else {
                p
            }
        }

        return content.copy(
            availableLetters = availableLetters,
            usedLetters = usedLetters,
            players = players
        )
    }

    /////////////////////////////// Main ///////////////////////////////

    fun confirmAmplifier(type: OrderTypes) {
        // Applies a confirmed order. Each branch also raises the matching used counter in
        // settings.
        viewModelScope.launch {
            _eventSound.tryEmit(SoundTypes.Drink)

            when (type) {
                // Pivo grants one more substitution for refreshAvailabled.
                OrderTypes.Pivo -> _content.update { state ->
                    state.copy(
                        substitutions = state.substitutions + 1
                    )
                }.also {
                    settingsRepo.upUsedPivos()
                }
                // Medovuha opens the letter picker; the chosen letter comes back through
                // selectedLetter.
                OrderTypes.Medovuha -> {
                    showDialog(DialogState.SelectLetter(), true)
                    settingsRepo.upUsedMedovuhas()
                }
                OrderTypes.Sbiten -> {
                    //Список доступных букв
                    val arrLettersAvailable = _content.value.availableLetters.map { it.char }

                    //Список подходящих слов
                    val arrWords = mutableListOf<String>()
                    // A word qualifies only if each of its letters can take a separate keyboard
                    // cell, selected or not. With a single о on the keyboard, any word needing two
                    // о fails.
                    for (word in dictionary) {
                        val arrLettersAvailableClone = arrLettersAvailable.toMutableList()
                        var wordCorrect = true
                        for (letter in word) {
                            val check = arrLettersAvailableClone.contains(letter)

                            if (check) {
                                arrLettersAvailableClone.remove(letter)
                            } else {
                                wordCorrect = false
                                break
                            }
                        }

                        if (wordCorrect) {
                            arrWords.add(word)
                        }
                    }

                    //Список вероятных слов
                    val sbitenWords = mutableListOf<Pair<String, Int>>()
                    // Each candidate is scored by previewing it on all open lines and keeping the
                    // best line score. Candidates that score 0 on every line, such as words too
                    // long for all open lines, are dropped.
                    for (validWord in arrWords) {
                        var maxScore = 0
                        for (line in applyWordTemp(
                            validWord,
                            _content.value.players[0],
                            null,
                            _content.value.mood,
                            _content.value.round
                        ).lines) {
                            if (!line.complete && line.word.isNotEmpty()) {
                                maxScore = maxOf(maxScore, line.score)
                            }
                        }

                        if (maxScore > 0) {
                            sbitenWords.add(Pair(validWord, maxScore))
                        }
                    }

                    // With no candidates only the message appears, and the update below just
                    // returns all letters to the keyboard.
                    if (sbitenWords.isEmpty()) {
                        _eventTimedMessage.tryEmit("Слова не найдены")
                    }

                    //Случайное слово из 10 лучших по очкам
                    val sbLetters = sbitenWords
                        .sortedByDescending { it.second }
                        .take(10)
                        .randomOrNull()

                    //Возвращаем все буквы и выбираем буквы найденного слова
                    _content.update { state ->
                        var originContent = returnLetterToAvailableTemp(state, null)
                        //Если слова не пусты
                        if (sbitenWords.isNotEmpty() && sbLetters != null) {
                            // For each letter of the chosen word, the first unselected keyboard
                            // cell holding that letter is selected and recorded. Repeated letters
                            // thus take distinct cells in keyboard order, and the recorded list
                            // becomes the typed word in spelling order.
                            val selectedLetters = mutableListOf<LetterFromSet>()
                            for (letter in sbLetters.first) {
                                //процесс отбора буквы и перезаписи доступных букв
                                var usedLetter = false
                                val availableLetters = originContent.availableLetters.map { ltr ->
                                    if (!usedLetter) {
                                        if (ltr.selected == false && ltr.char == letter) {
                                            usedLetter = true
                                            ltr.copy(
                                                selected = true
                                            ).also { l ->
                                                selectedLetters.add(l.copy())
                                            }
                                        } else {
                                            ltr
                                        }
                                    } else {
                                        ltr
                                    }
                                }

                                originContent = originContent.copy(
                                    availableLetters = availableLetters
                                )
                            }

                            // The preview is taken from state.players, before the letters were
                            // returned, but applyWordTemp rewrites every open line, so it matches
                            // a fresh preview.
                            val player = applyWordTemp(
                                sbLetters.first,
                                state.players[0],
                                null,
                                state.mood,
                                state.round
                            )
                            //заменяем изменения в списке игроков
                            val players =
                                originContent.players.map { p ->
                                    if (p.ind == 0) {
                                        player
                                    } else {
                                        p
                                    }
                                }

                            originContent.copy(
                                availableLetters = originContent.availableLetters,
                                usedLetters = selectedLetters,
                                players = players
                            )
                        } else {
                            originContent
                        }
                    }.also {
                        settingsRepo.upUsedSbitens()
                    }
                }
            }
        }
    }

    /**
     * Replaces one random unselected keyboard letter with char, priced at its mood cost with no
     * modifier. At least one letter must be unselected, otherwise first throws.
     */
    fun selectedLetter(char: Char) {

        _content.update { currentState ->
            val buyLetter = currentState.availableLetters
                .shuffled()
                .first { !it.selected }

            currentState.copy(availableLetters = currentState.availableLetters
                .map { letter ->
                    if (letter.ind == buyLetter.ind)
                        letter.copy(
                            char = char,
                            score = getLetterCostDefault(char, 0, currentState.mood, currentState.round),
                            flipNonce = letter.flipNonce + 1
                        )
                    else letter
                }
            )
        }

    }

    /**
     * Purchase handling is delegated to BuyOrderAction, which receives this view model.
     */
    fun buy(item: OrderItem) {
        viewModelScope.launch { BuyOrderAction(item, this@GameViewModel).run() }
    }

    /**
     * Dialogs whose blocked flag is true, by default MoodInfo, Order and SelectLetter, are refused
     * while input is blocked. Others such as Error, Tutorial and EndGame always replace the
     * current dialog. The sound plays only when asked for.
     */
    fun showDialog(type: DialogState, soundEffect: Boolean = false) {
        if (_content.value.interfaceBlocked && type.blocked) return
        if (soundEffect) audioManager.playEffect(AudioTManager.SOUND_ID_DIALOG_SHOW)
        _dialog.value = type
    }

    fun hideDialog(soundEffect: Boolean = false) {
        if (soundEffect) audioManager.playEffect(AudioTManager.SOUND_ID_DIALOG_CLOSE)
        _dialog.value = null
    }

    private fun showGameMessage(text: String) {
        _messageInfo.update { text }
    }

    private fun hideGameMessage() {
        _messageInfo.update { null }
    }

    /**
     * Finishes the game once. A null type means a failure and shows only the error dialog.
     * Otherwise it lowers the interstitial counter, may send chronicles, maps the type to a
     * result, and in networked games updates records, stats, reputation and carousing. Last, it
     * shows the end dialog with both scores.
     */
    internal suspend fun endGame(type: GameViewModel.EndGameTypes?){
        if (gameEnded) return
        gameEnded = true
        stopTimer()
        // The failure path sets gameEnded and stops the timer but changes no counter or rating.
        if (type == null) {
            showDialog(
                GameViewModel.DialogState.Error(),
                soundEffect = true
            )
            return
        }

        settingsRepo.downInterstitialDownCounter()

        // Chronicles are sent only by the myInd 1 player in online play, after all six moves are
        // logged, and only when player 0 scored more than 50.
        if (_content.value.regim == GameViewModel.GameRegim.MultiplayerOnline && _content.value.myInd == 1
            && _content.value.rounds.size == COUNT_ROUNDS && _content.value.players[0].score > 50
        )
            viewModelScope.launch(Dispatchers.IO) {
                SendChronicsAction(this@GameViewModel).run()
            }

        // Opponent leaving or timing out is a Win and the player's own timeout is a Lose. A normal
        // end compares scores, except that single-player and tutorial games have no result.
        val game = when (type) {
            GameViewModel.EndGameTypes.OpponentLeft, GameViewModel.EndGameTypes.OpponentTimeout -> GameViewModel.ResultGame.Win
            GameViewModel.EndGameTypes.Timeout -> GameViewModel.ResultGame.Lose
            GameViewModel.EndGameTypes.EndGame -> {
                when (_content.value.regim) {
                    GameViewModel.GameRegim.Singleplayer, GameViewModel.GameRegim.Tutorial -> GameViewModel.ResultGame.None
                    GameViewModel.GameRegim.MultiplayerChronics, GameViewModel.GameRegim.MultiplayerOnline -> when {
                        _content.value.players[0].score == _content.value.players[1].score -> GameViewModel.ResultGame.Draw
                        _content.value.players[0].score < _content.value.players[1].score -> GameViewModel.ResultGame.Lose
                        else -> GameViewModel.ResultGame.Win
                    }
                }
            }
        }

        // Kept in an IntRef so UpdateRatingAction receives the same holder. It stays 0 outside
        // networked games.
        val reputation = Ref.IntRef()
        var carousingProgress: Int? = null
        if (_content.value.regim == GameViewModel.GameRegim.MultiplayerChronics || _content.value.regim == GameViewModel.GameRegim.MultiplayerOnline) {
            // The best line of this game replaces the stored best word only when it scores higher,
            // or when none is stored yet.
            val bestLineScore = settingsRepo.bestWord.first()?.score
            val bestLine = _content.value.players[0].lines.maxByOrNull { it.score }

            if (bestLine != null && (bestLineScore == null || bestLine.score > bestLineScore)) {
                settingsRepo.setBestWord(bestLine)
            }

            if (_content.value.players[0].score > settingsRepo.bestGame.first())
                settingsRepo.setBestGame(_content.value.players[0].score)

            val score1 = _content.value.players[0].score
            val score2 = _content.value.players[1].score
            // With scores 40 and 30, a Win gives 40 + 10 * 3 = 70. With 30 and 40, a Lose gives
            // -(10 * 2) = -20. A Draw gives the player's own score.
            reputation.element = when (game) {
                GameViewModel.ResultGame.Win -> score1 + abs(score1 - score2) * 3
                GameViewModel.ResultGame.Lose -> -(abs(score1 - score2) * 2)
                GameViewModel.ResultGame.Draw -> score1
                GameViewModel.ResultGame.None -> 0
            }

            // Carousing progress, equal to the player's score, is recorded only while some
            // carousing entry has state 1.
            if (settingsRepo.carousing.first().firstOrNull { it.state == 1 } != null) {
                carousingProgress = _content.value.players[0].score
            }
            carousingProgress?.let { CarousingProvider.up(settingsRepo, it) }


            // A Win adds a win and passes null to upSeriesWin. A Draw and a Lose both pass 0, and
            // only a Draw adds a draw.
            when (game) {
                GameViewModel.ResultGame.Win -> {
                    settingsRepo.upGamesWins()
                    settingsRepo.upSeriesWin(null)
                }

                GameViewModel.ResultGame.Draw -> {
                    settingsRepo.upGamesDraws()
                    settingsRepo.upSeriesWin(0)
                }

                GameViewModel.ResultGame.Lose -> {
                    settingsRepo.upSeriesWin(0)
                }

                GameViewModel.ResultGame.None -> Unit
            }

            val userIdInt = settingsRepo.userId.first().toInt()

                    settingsRepo.upReputation(reputation.element)

                    viewModelScope.launch(Dispatchers.IO) {
                        UpdateRatingAction(this@GameViewModel, userIdInt, reputation).run()
                    }
               }

        // The opponent score falls back to 0 when there is only one player, as in the tutorial.
        showDialog(
            GameViewModel.DialogState.EndGame(
                false, GameViewModel.EndGameData(
                    _content.value.players[0].score,
                    _content.value.players.getOrNull(1)?.score ?: 0,
                    gameRegim,
                    reputation.element,
                    carousingProgress,
                    type
                )
            ),
            soundEffect = true
        )
    }

    /**
     * Sums the letter scores, applies the mood's word modifier, then doubles the result if a
     * filled cell carries MOD_WORD_X2. For letters worth 1, 2 and 1, that is applyWordMod(4, …),
     * then times 2.
     */
    private fun calcLineScore(word: String, letters: List<Letter>, mood: Int): Int {
        var totalGain = 0
        var isDoppelganger = false
        for (lett in letters) {
            totalGain += lett.score
            if (lett.char != null && lett.mod == MOD_WORD_X2) {
                isDoppelganger = true
            }
        }
        //Учтем модификатор настроения и Доплегангера
        return MoodProvider.applyWordMod(totalGain, word, mood) * (if (isDoppelganger) 2 else 1)
    }

    // Base cost by letter group, then the mood modifier and the cell modifier (1 - x2, 2 - x3)
    private fun getLetterCostDefault(char: Char?, mod: Int, mood: Int, round: Int): Int {
        if (char == null) return 0
        // Letters outside the five groups cost 1.
        val baseCost = when (char) {
            in "аоеинт" -> 1
            in "кврлсм" -> 2
            in "зухгбдп" -> 3
            in "яфцшжчь" -> 4
            in "юйщыэъ" -> 5
            else -> 1
        }
        val moodCost = MoodProvider.applyLetterMod(baseCost, char, mood, round)
        // If the mood leaves a base cost of 2 unchanged, the same letter on an X3 cell is worth 6.
        return when (mod) {
            MOD_LETTER_X2 -> moodCost * 2
            MOD_LETTER_X3 -> moodCost * 3
            else -> moodCost
        }
    }

    /**
     * Online countdown. It sets seconds to 100 and then lowers them by one each second, even below
     * zero. The room check shares countSendError, and the loop stops once that counter reaches 3.
     */
    private fun resetTimer() {
        val countSendError = Ref.IntRef()
        timerJob?.cancel()
        timerJob = viewModelScope.launch(Dispatchers.Default) {

            // The first tick follows immediately, so the screen starts at 99.
            _content.update { it.copy(seconds = 100) }

            while (countSendError.element < 3) {

                val timeS = _content.value.seconds - 1
                _content.update { current -> current.copy(seconds = timeS) }

                // Vibration at 9 seconds left, a tick sound from 9 down to 1, and a last sound at
                // 0.
                if (timeS == 9) _eventVibro.tryEmit(Unit)
                if (timeS in 1..9) _eventSound.tryEmit(SoundTypes.Timer)
                if (timeS == 0) _eventSound.tryEmit(SoundTypes.TimerLast)

                // At -1 with the round still open, the player has timed out. stopTimer cancels
                // this very coroutine, so endGame runs in its own launch, and deleteRoom only
                // launches work, so it still runs before the break.
                if (timeS <= -1 && !roundComplete) {
                    viewModelScope.launch { endGame(EndGameTypes.Timeout) }
                    stopTimer()
                    deleteRoom()
                    break
                }

                // The room is checked every five ticks, including 0 and negative multiples such as
                // -5.
                if (timeS % 5 == 0) {
                    viewModelScope.launch(Dispatchers.IO) {
                        RoomEmptyCheck(this@GameViewModel, countSendError)()
                    }
                }

                delay(1000L)
            }

        }
    }

    private fun stopTimer() {
        timerJob?.cancel()
        timerJob = null
    }

    /**
     * Plays a click and deletes the current room in the background.
     */
    fun deleteRoom() {
        audioManager.playEffect(AudioTManager.SOUND_ID_CLICK)
        viewModelScope.launch(Dispatchers.IO) {
            onlineProvider.deleteRoom(_content.value.roomId)
        }
    }

    /**
     * Offers a newly opened stand in a dialog. When StandsProvider returns none, the screen closes
     * instead.
     */
    fun newStand() {
        viewModelScope.launch {
            val newStandId = StandsProvider.newStand(settingsRepo)
            if (newStandId != null) {
                settingsRepo.addToOpenedStands(arrayListOf(newStandId))
                showDialog(DialogState.NewStand(standId = newStandId), true)
            } else _eventCloseActivity.tryEmit(Unit)
        }
    }

    /**
     * Leaving counts like a finished game for the interstitial counter, and online play also
     * deletes the room.
     */
    fun onExit() {
        viewModelScope.launch {
            if (gameRegim == GameRegim.MultiplayerOnline) deleteRoom()
            settingsRepo.downInterstitialDownCounter()
            _eventCloseActivity.tryEmit(Unit)
        }
    }

    /**
     * Resets the interstitial countdown, so the next games start without one.
     */
    fun onIterstitialShowed() {
        viewModelScope.launch {
            settingsRepo.resetInterstitialDownCounter()
        }
    }

    /**
     * Kinds of orders; confirmAmplifier gives each one a different effect.
     */
    sealed interface OrderTypes {
        object Pivo: OrderTypes
        object Medovuha: OrderTypes
        object Sbiten: OrderTypes
    } // Типы заказов

    /**
     * Game data returned by the regime setup in createGame: room id, own player index, &-joined
     * player strings, mood, mods string and, for chronicles, the opponent's moves.
     */
    data class CreatedGame(
        val id: Int,
        val myInd: Int,
        val players: List<String>,
        val mood: Int,
        val mods: String,
        val rounds: List<Round> = ArrayList()
    )

    /**
     * Whole match state, replaced by copies on every change: the keyboard, the typed word, players
     * and lines, round, countdown, remaining substitutions and the input block flag.
     * getPreparingInstance is the empty state used during loading, with no players, letters or
     * rounds. getPlayContentInstance opens round 1 with 99 seconds, 2 substitutions, gameReady
     * true and one Player per string.
     */
    data class Content(
        val roomId: Int,
        val regim: GameRegim,
        val interfaceBlocked: Boolean,
        val myInd: Int,
        val round: Int,
        val seconds: Int,
        val gameReady: Boolean,
        val substitutions: Int,
        val mood: Int,
        val mods: String,
        val availableLetters: List<LetterFromSet>,
        val usedLetters: List<LetterFromSet>,
        val rounds: List<Round>,
        val players: List<Player>
    ) {
        companion object {
            fun getPreparingInstance() = Content(
                0, GameRegim.Tutorial, false, 0, 0, 0, false, 0,
                0, "", emptyList(), emptyList(), emptyList(), emptyList()
            )

            fun getPlayContentInstance(
                roomId: Int,
                regim: GameRegim,
                myInd: Int,
                mood: Int,
                mods: String,
                players: List<String>,
                countLines: Int,
                countLetters: List<Int>,
                rounds: List<Round>
            ) = Content(
                roomId,
                regim,
                false,
                myInd,
                1,
                99,
                true,
                2,
                mood,
                mods,
                emptyList<LetterFromSet>(),
                emptyList<LetterFromSet>(),
                rounds,
                players.mapIndexed { i, s -> Player.getInstance(countLines, countLetters, s, i) }
            )
        }
    }

    /**
     * Dialog kinds. blocked marks those that showDialog refuses while input is blocked.
     */
    interface DialogState {
        val blocked: Boolean

        data class MoodInfo(
            override val blocked: Boolean = true,
            val title: String,
            val description: String,
        ) : DialogState

        data class Order(override val blocked: Boolean = true) : DialogState

        data class SelectLetter(override val blocked: Boolean = true) : DialogState

        data class Tutorial(
            override val blocked: Boolean = false,
            val step: Int
        ) : DialogState

        data class Error(override val blocked: Boolean = false) : DialogState

        data class EndGame(
            override val blocked: Boolean = false,
            val data: EndGameData
        ) : DialogState

        data class Exit(override val blocked: Boolean = false) : DialogState

        data class Canceling(override val blocked: Boolean = false) : DialogState

        data class Loading(
            override val blocked: Boolean = false,
            val message: String
        ) : DialogState

        data class NewStand(
            override val blocked: Boolean = false,
            val standId: Int
        ) : DialogState

        data class NeedAppUpdate(override val blocked: Boolean = false) : DialogState

        data class NotChronics(override val blocked: Boolean = false) : DialogState
    }

    /**
     * Numbers for the end dialog. ratingUp is the reputation change, and carousingUp is null when
     * no carousing was active.
     */
    data class EndGameData(
        val score1: Int,
        val score2: Int,
        val regim: GameRegim,
        val ratingUp: Int,
        val carousingUp: Int?,
        val type: EndGameTypes
    )

    sealed interface GameRegim : Parcelable {
        @Parcelize
        data object Singleplayer : GameRegim
        @Parcelize
        data object MultiplayerOnline : GameRegim
        @Parcelize
        data object MultiplayerChronics : GameRegim
        @Parcelize
        data object Tutorial: GameRegim
    }

    /**
     * Why a game ended. endGame maps each one to a ResultGame.
     */
    sealed interface EndGameTypes {
        data object EndGame: EndGameTypes
        data object Timeout: EndGameTypes
        data object OpponentLeft: EndGameTypes
        data object OpponentTimeout: EndGameTypes
    }

    /**
     * One cell of a line. It is serializable with kotlinx.serialization, as is Line, which endGame
     * stores as the best word. char is null while the cell is empty, and mod is a cell modifier
     * code.
     */
    @Serializable
    data class Letter(
        val ind: Int,
        val indPlayer: Int,
        val indLine: Int,
        val complete: Boolean,
        val char: Char?,
        val mod: Int,
        val score: Int,
    ) {
        companion object {
            // Empty, not yet completed letter without modifier or score
            fun getInstance(ind: Int, indPlayer: Int, indLine: Int): Letter =
                Letter(ind, indPlayer, indLine, false, null, 0, 0)
        }
    }

    /**
     * One keyboard cell. selected means it is in the typed word, and flipNonce grows on every
     * redraw.
     */
    data class LetterFromSet(
        val ind: Int,
        val char: Char,
        val selected: Boolean,
        val score: Int,
        val flipNonce: Int
    ) {
        companion object {
            /**
             * All cells start with the same letter and zero score. createGame fills them through
             * refreshAvailabledTemp before anything is shown.
             */
            fun getListInstance(): List<LetterFromSet> {
                return List(KEYBOARD_COUNT) {
                    LetterFromSet(
                        ind = it,
                        char = '\u0410',
                        selected = false,
                        score = 0,
                        flipNonce = 0
                    )
                }
            }
        }
    }

    /**
     * One line of a player. word stays "" until a dictionary word fits, and complete lines never
     * change again.
     */
    @Serializable
    data class Line(
        val ind: Int, val indPlayer: Int, val complete: Boolean,
        val word: String,
        val score: Int,
        val letters: List<Letter>,
    ) {
        companion object {
            fun getInstance(countLetters: Int, ind: Int, indPlayer: Int): Line {
                return Line(
                    ind = ind,
                    indPlayer = indPlayer,
                    complete = false,
                    word = "",
                    score = 0,
                    letters = List(countLetters) {
                        Letter.getInstance(it, indPlayer, ind)
                    }
                )
            }
        }
    }

    /**
     * A player holds its index, the &-joined player string, a running score and one line per
     * round.
     */
    data class Player(
        val ind: Int,
        val player: String,
        val score: Int,
        val lines: List<Line>
    ) {
        companion object {
            fun getInstance(countLines: Int, countLetters: List<Int>, player: String, ind: Int): Player = Player(
                ind = ind,
                player = player,
                score = 0,
                lines = (0 until countLines).map {
                    Line.getInstance(countLetters[it], ind = it, indPlayer = ind)
                }
            )
        }
    }

    /**
     * Order menu entry; free is filled in from settings by uiStateOrder.
     */
    data class OrderItem(
        val ind: Int,
        val type: OrderTypes,
        val title: String,
        val description: String,
        val resourceId: Int,
        val free: Int,
        val cost: Int
    )

    // Состояние меню заказов: сделано заказов, предел на игру и позиции меню
    data class UiStateOrder(
        val used: Int,
        val limit: Int,
        val items: List<OrderItem>
    ) {
        companion object {
            // Под настроением MOOD_NO_DRINK заказы недоступны; бесплатные порции подставляются из настроек
            fun getInstance(mood: Int? = null) = UiStateOrder(
                used = 0,
                limit = if (mood == MoodProvider.MOOD_NO_DRINK) 0 else ORDER_DEFAULT_LIMIT,
                items = listOf(
                    OrderItem(0, OrderTypes.Pivo, "Пиво", "Ещё одно обновление букв", R.drawable.order_pivo, 0, 10),
                    OrderItem(1, OrderTypes.Medovuha, "Медовуха", "Любая буква на выбор", R.drawable.order_mudovuha, 0, 15),
                    OrderItem(2, OrderTypes.Sbiten, "Сбитень", "Подсказка самого выгодного слова", R.drawable.order_sbiten, 0, 20)
                )
            )
        }
    }

    // Ход соперника: индекс линии и записанное слово
    data class Round(val indLine: Int, val word: String)

    /**
     * Sounds requested through eventSound; the screen decides how to play them.
     */
    sealed interface SoundTypes {
        data object Timer : SoundTypes
        data object TimerLast : SoundTypes
        data object LetterClick : SoundTypes
        data object WriteWord : SoundTypes
        data object RefreshLetters : SoundTypes
        data object ReturnLetters : SoundTypes
        data object Drink : SoundTypes
    }

    /**
     * Outcome from the player's side. None is used for single-player and tutorial games, which
     * give no reputation change.
     */
    sealed interface ResultGame {
        data object Win : ResultGame
        data object Lose : ResultGame
        data object Draw : ResultGame
        data object None : ResultGame
    }
}
