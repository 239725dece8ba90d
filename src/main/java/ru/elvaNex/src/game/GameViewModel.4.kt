package ru.elvaNex.src.game

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.elvaNex.src.auxiliary.OnlineProvider

class GameViewModel(private val gameRegim: GameRegim) : ViewModel() {

    private var roundComplete = false

    private val _content = MutableStateFlow(Content())
    val content: StateFlow<Content> = _content.asStateFlow()
    /**
     * Eagerly keeps these values current from construction, starting from the initial content.
     */
    val mood: StateFlow<Int> = _content.map { it.mood }.stateIn(viewModelScope, SharingStarted.Eagerly, _content.value.mood)
    val regim: StateFlow<GameRegim> = _content.map { it.regim }.stateIn(viewModelScope, SharingStarted.Eagerly, _content.value.regim)

    /**
     * One slot with DROP_OLDEST means tryEmit never suspends or fails. A slow collector sees only
     * the latest event, and with no collector the event is lost because replay is 0.
     */
    private val _eventScrollLineOpponent = MutableSharedFlow<Int>(replay = 0, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    private val _eventShowPlayer = MutableSharedFlow<Int>(replay = 0, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    private val _eventTimedMessage = MutableSharedFlow<String>(replay = 0, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    private val _eventSound = MutableSharedFlow<SoundTypes>(replay = 0, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /**
     * Writes the word of the given line: blocks the input, sends the word when playing online,
     * plays out the opponent's word where the regime has one, and moves on to the next round
     * or ends the game.
     */
    fun writeWord(indLine: Int) {
        // Re-entry guard: a call made while the interface is blocked is ignored, and only the
        // finally block below unblocks it, on every exit path including exceptions.
        if (_content.value.interfaceBlocked) return else _content.update { it.copy(interfaceBlocked = true) }
        viewModelScope.launch(Dispatchers.Default){
            try {
                roundComplete = true
                _eventSound.tryEmit(SoundTypes.WriteWord)
                _content.update {
                    returnLetterToAvailableTemp(it.copy(
                        players = it.players.map { iPlayer ->
                            if (iPlayer.ind == 0) writeWordTemp(iPlayer, indLine)
                            else iPlayer
                        }), null)
                }
                // The pause scales with word length. For example, a 5-letter line waits (5 + 8) *
                // 120 = 1560 ms before moving on.
                delay((_content.value.players[0].lines[indLine].letters.size + 8) * 120L)
                if (_content.value.regim == GameRegim.MultiplayerOnline) {
                    // Only the side with myInd 1 appends its own word to rounds before sending.
                    if (_content.value.myInd == 1) _content.update {
                        it.copy(
                            rounds = it.rounds + Round(indLine, it.players[0].lines[indLine].word)
                        )
                    }
                    showGameMessage("Отправка…")
                    // Two attempts at most. A first Error retries, a second ends the game with no
                    // end type, and NotFound means the opponent left.
                    for (attempt in 0..1) {
                        when (withContext(Dispatchers.IO) { requestRoomUpdate(indLine = indLine) }) {
                            is OnlineProvider.UpdateRoomResult.Success -> {
                                hideGameMessage()
                                break
                            }
                            is OnlineProvider.UpdateRoomResult.NotFound -> {
                                hideGameMessage()
                                endGame(EndGameTypes.OpponentLeft)
                                // The end-of-game paths wait 500 ms before finally unblocks the
                                // interface.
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
                var opponentWord: String? = null
                var opponentIndLine: Int = 0
                if (_content.value.regim == GameRegim.MultiplayerChronics) {
                    // Rounds are indexed from zero while round counts from 1, so rounds must
                    // already hold an entry for the current round.
                    val roundData = _content.value.rounds[_content.value.round - 1]
                    opponentWord = roundData.word
                    opponentIndLine = roundData.indLine
                } else if (_content.value.regim == GameRegim.MultiplayerOnline) {
                    var consecutiveErrors = 0
                    polling@ while (true) {
                        // Timeout has expired
                        if (_content.value.seconds <= -6) {
                            endGame(EndGameTypes.OpponentTimeout)
                            delay(500L)
                            return@launch
                        }

                        when (val res = withContext(Dispatchers.IO) { requestRoomCheck() }) {
                            is OnlineProvider.CheckRoomResult.NewData -> {
                                hideGameMessage()
                                opponentWord    = res.word
                                opponentIndLine = res.indLine
                                break@polling
                            }
                            is OnlineProvider.CheckRoomResult.OldData -> {
                                delay(1000)
                                // Any successful poll resets the error count, so only two Error
                                // results in a row end the game. Stale data is polled once per
                                // second.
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
                if (_content.value.regim == GameRegim.MultiplayerChronics || _content.value.regim == GameRegim.MultiplayerOnline) {
                    // Shows the opponent's side while their word plays out, then switches back to
                    // the local player.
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
                    delay((_content.value.players[1].lines[opponentIndLine].letters.size + 8) * 120L)
                    _eventShowPlayer.tryEmit(0)
                    delay(1000L)
                }
                // Round 6 is the last. The clamp below keeps round from passing 6.
                if (_content.value.round != 6) {
                    _eventSound.tryEmit(SoundTypes.RefreshLetters)
                    _content.update {
                        val newRound = if (it.round < 6) it.round + 1 else it.round
                        it.copy(
                            round = newRound,
                            seconds = 2,
                            availableLetters = refreshAvailabledTemp(it.availableLetters, it.mood, true, newRound),
                        )
                    }
                    _eventTimedMessage.tryEmit("Раунд " + _content.value.round)
                    // This reads the regime passed to the constructor rather than the one held in
                    // content.
                    if (gameRegim == GameRegim.MultiplayerOnline) resetTimer()
                    // Cleared only when a new round starts. After the game ends it stays true.
                    roundComplete = false
                    if (gameRegim == GameRegim.Tutorial) {
                        delay(800L)
                        val round = _content.value.round
                        if (round == 2) showDialog(DialogState.Tutorial(stage = 3), true)
                        if (round == 3) showDialog(DialogState.Tutorial(stage = 4), true)
                        if (round == 4) showDialog(DialogState.Tutorial(stage = 5), true)
                    }
                    delay(500L)
                } else {
                    endGame(EndGameTypes.EndGame)
                    delay(500L)
                }
            } catch (_: Exception) {
                endGame(null)
                delay(500L)
            } finally {
                _content.update { it.copy(interfaceBlocked = false) }
            }
        }
    }
}
