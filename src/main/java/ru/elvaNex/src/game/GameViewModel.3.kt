package ru.elvaNex.src.game

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.elvaNex.src.auxiliary.MoodProvider
import ru.elvaNex.src.auxiliary.OnlineProvider
import ru.elvaNex.src.modules.AssetsRepository
import ru.elvaNex.src.modules.SettingsRepository

class GameViewModel(
    private val settingsRepo: SettingsRepository, private val assetsRepo: AssetsRepository, private val gameRegim: GameRegim
) : ViewModel() {

    /** Поля состояния */

    private val _content = MutableStateFlow(Content())
    val content: StateFlow<Content> = _content.asStateFlow()
    /**
     * Eagerly starts collecting at once, so mood is always current, starting from the initial
     * content's mood.
     */
    val mood: StateFlow<Int> = _content.map { it.mood }.stateIn(viewModelScope, SharingStarted.Eagerly, _content.value.mood)
    val regim: StateFlow<GameRegim> = MutableStateFlow(gameRegim).asStateFlow()
    /**
     * With one extra buffer slot, tryEmit never suspends and holds one event for a slow collector.
     * An event emitted while nothing is collecting is lost.
     */
    private val _eventTimedMessage = MutableSharedFlow<String>(extraBufferCapacity = 1)
    private val _eventCloseActivity = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    private val _uiStateOrder = MutableStateFlow(UiStateOrder.getInstance(null))

    private var creatingJob: Job? = null
    private var roundComplete = false
    private var gameEnded = false
    private var dictionary: List<String> = emptyList()


    // Creating a game: shows the loading dialog, resets the content state, loads the dictionary and settings,
    // builds the game for the current regime and publishes the resulting content.
    fun createGame() {
        // Cancelling the previous job keeps two creations from racing, so an earlier one cannot
        // publish its content over a newer game.
        creatingJob?.cancel()
        creatingJob = viewModelScope.launch(Dispatchers.Default) {
            showDialog(DialogState.Loading(text = "Загрузка"), false)
            // The running timer is stopped and the round flags are reset before any loading, so
            // nothing left from the previous game runs during the new load.
            stopTimer()
            roundComplete = false
            gameEnded = false
            _content.update { it.copy(isLoading = false) }
            try {
                // The dictionary is loaded once and kept for later games; it is loaded again only
                // while the list is still empty.
                if(dictionary.isEmpty()) dictionary = assetsRepo.dictionary()
                val nickname = settingsRepo.nickname.first().ifEmpty { "Игрок" }
                val stand = settingsRepo.stand.first()

                val result = when(gameRegim) {
                    GameRegim.Tutorial -> {
                        arrayListOf("0&$nickname&$stand").let {
                            CreatedGame(0, 1, it, MoodProvider.tutorialMood, randMods(), Collections.emptyList<Round>())
                        }
                    }
                    // Singleplayer produces no game here, so it always ends in the error dialog
                    // below.
                    GameRegim.Singleplayer -> null
                    GameRegim.MultiplayerChronics -> {
                        val userId = withContext(Dispatchers.IO) { userIdChronics() }
                        if(userId == null) {
                            showDialog(DialogState.Error(), true)
                            return@launch
                        }
                        val appVersionData = withContext(Dispatchers.IO) { appVersionSett() }
                        if(appVersionData == null) {
                            showDialog(DialogState.Error(), true)
                            return@launch
                        }
                        // If the value read from the settings is greater than 5, no game is built
                        // and the update dialog is shown instead. A value that is not a number
                        // makes toInt throw, and the catch below then shows the error dialog.
                        if(5 < appVersionData.value.toInt()) {
                            showDialog(DialogState.NeedAppUpdate(), true)
                            return@launch
                        }
                        withContext(Dispatchers.IO) { findingChronicsResult(userId, nickname, stand) }.let { result ->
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
                    GameRegim.MultiplayerOnline -> {
                        val userId = withContext(Dispatchers.IO) { userIdOnline() }
                        if(userId == null) {
                            showDialog(DialogState.Error(), true)
                            return@launch
                        }
                        withContext(Dispatchers.IO) { creatingGameResult(userId, nickname, stand) }.let { result ->
                            when(result){
                                is OnlineProvider.CreatingGameResult.Canceled -> { _eventCloseActivity.tryEmit(Unit); return@launch }
                                is OnlineProvider.CreatingGameResult.Error -> { showDialog(DialogState.Error(), true); return@launch }
                                is OnlineProvider.CreatingGameResult.Success -> result.data
                            }
                        }
                    }
                }
                if(result == null) {
                    showDialog(DialogState.Error(), true)
                    return@launch
                }

                /**--- Обработка success ---*/

                _uiStateOrder.value = UiStateOrder.getInstance(result.mood)
                Content.getPlayContentInstance(
                    result.id,
                    gameRegim,
                    result.myInd,
                    result.mood,
                    result.mods,
                    result.players,
                    6,
                    COUNT_LETTERS,
                    result.rounds
                ).let {
                    // The letters offered are built for round 1 with encodeWord set, and the
                    // result mods are applied to the players' letters.
                    it.copy(
                        availableLetters = refreshAvailabledTemp(
                            list = LetterFromSet.getListInstance(),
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
                // The loading dialog is hidden only after the new content has been published.
                hideDialog(true)
                // Only multiplayer regimes count toward games played.
                if(gameRegim == GameRegim.MultiplayerChronics || gameRegim == GameRegim.MultiplayerOnline) {
                    settingsRepo.upGamesPlayed()
                }
                if(gameRegim == GameRegim.MultiplayerOnline){
                    // Only the online regime runs a turn timer.
                    resetTimer()
                }
                delay(300L)
                _eventTimedMessage.tryEmit("Раунд ${_content.value.round}")
                // After the round message, only the tutorial goes on to show its first page.
                if(gameRegim != GameRegim.Tutorial) return@launch
                delay(600L)
                showDialog(DialogState.Tutorial(page = 0), true)
            } catch (_: Exception) {
                showDialog(DialogState.Error(), true)
            }
        }
    }
}
