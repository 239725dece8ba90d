package ru.elvaNex.src.game

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.elvaNex.src.auxiliary.MoodProvider
import ru.elvaNex.src.auxiliary.OnlineProvider
import ru.elvaNex.src.auxiliary.StandsProvider
import ru.elvaNex.src.modules.AudioTManager
import ru.elvaNex.src.modules.SettingsRepository

class GameViewModel(
    private val settingsRepo: SettingsRepository,
    private val onlineProvider: OnlineProvider,
    private val audioManager: AudioTManager,
) : ViewModel() {

    private val _content: MutableStateFlow<Content> = MutableStateFlow(Content())
    val content: StateFlow<Content> = _content.asStateFlow()

    private val _messageInfo: MutableStateFlow<String?> = MutableStateFlow(null)

    private val _dialog: MutableStateFlow<DialogState?> = MutableStateFlow(null)

    /**
     * Letters are re-sorted by character at most every 100 ms of content changes, and the initial
     * value is sorted the same way so the first frame matches later ones.
     */
    val availableLetters: StateFlow<List<LetterFromSet>> = _content
        .debounce(100L)
        .map { it.availableLetters.sortedBy { lt -> lt.letter } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000),
            content.value.availableLetters.sortedBy { it.letter })

    private val _eventCloseActivity: MutableSharedFlow<Unit> = MutableSharedFlow(replay = 0)

    private val _eventSound = MutableSharedFlow<SoundTypes>(replay = 0)

    private val _eventVibro = MutableSharedFlow<Unit>(replay = 0)

    private var timerJob: Job? = null
    private var gameEnded = false
    private var roundComplete = false

    fun selectedLetter(char: Char) {

        // The lambda may run again if the state changes at the same time, so the random pick is
        // repeated each time. first() throws NoSuchElementException when every letter is already
        // selected.
        _content.update { currentState ->
            val buyLetter = currentState.availableLetters
                .shuffled()
                .first { !it.selected }

            currentState.copy(availableLetters = currentState.availableLetters
                .map { letter ->
                    if (letter.ind == buyLetter.ind)
                        // The new cost uses cell modifier 0, and the incremented flipNonce tells
                        // observers this slot changed even if the character is the same.
                        letter.copy(
                            letter = char,
                            cost = getLetterCostDefault(char, 0, currentState.mood, currentState.round),
                            flipNonce = letter.flipNonce + 1
                        )
                    else letter
                }
            )
        }

    }

    fun buy(item: OrderItem) {

        viewModelScope.launch {

            var resultBuy: Boolean

            val massage = when (item) {

                //Свойство, оно одно
                is OrderItem.Mood -> {
                    resultBuy = SettingsManager.payUidsRun(settingsRepo, true, item.cost)
                    if (resultBuy) "Greetings, this is your new mood for the future words. Say thank you."
                    else "Not enough money."
                }

                is OrderItem.Letter -> {

                    val inLetter = item.letter
                    // first() throws if no available letter has the same ind as the ordered one.
                    val buyLetter = _content.value
                        .availableLetters.first { availLetter ->
                            availLetter.ind == inLetter.ind
                        }
                        .copy(
                            letter = item.letter.buy().char,
                            score = item.letter.buy().score,
                            mod = item.letter.buy().mod,
                            cost = item.letter.buy().cost,
                            flipNonce = 0
                        )

                    _content.update { currentState ->
                        currentState.copy(availableLetters = currentState.availableLetters.map { letter ->
                            if (letter.ind == buyLetter.ind)
                                letter.copy(letter = buyLetter.letter, cost = buyLetter.cost, flipNonce = letter.flipNonce + 1)
                            else letter
                        })
                    }

                    val realCost = item.letter.getRealCost(_content.value.mood)
                    resultBuy = SettingsManager.payUidsRun(settingsRepo, true, realCost)
                    if (resultBuy) "Thank you." else "Not enough money."
                }

            }

            // A failed payment opens the pay dialog with sound, and the "Not enough money."
            // message is still shown.
            if (!resultBuy) {
                showDialog(DialogState.PayState(item), soundEffect = true)
            }

            showGameMessage(massage)
            delay(2000)
            hideGameMessage()
            // The timer restarts at 100 only after a paid mood, and only once the message has been
            // shown for 2 s.
            if (resultBuy && item is OrderItem.Mood) resetTimer()

        }

    }

    fun showDialog(type: DialogState, soundEffect: Boolean = false) {
        // Dialogs marked blocked are dropped while the interface is blocked. Other dialogs still
        // show.
        if (_content.value.interfaceBlocked && type.blocked) return
        if (soundEffect) audioManager.playEffect(2)
        _dialog.value = type
    }

    fun hideDialog(soundEffect: Boolean = false) {
        if (soundEffect) audioManager.playEffect(3)
        _dialog.value = null
    }

    private fun showGameMessage(text: String) {
        _messageInfo.update { text }
    }

    private fun hideGameMessage() {
        _messageInfo.update { null }
    }

    fun endGame(type: EndGameTypes) {
        // This makes endGame run once per view model. gameEnded is never cleared, so later calls,
        // including the timer's, do nothing.
        if (gameEnded) return
        gameEnded = true
        stopTimer()

        viewModelScope.launch {

            val isTimeout = type is EndGameTypes.Timeout
            val opponentId = onlineProvider.getOpponentId()

            // All reads in this block come from this snapshot, not from the copies written by the
            // updates below.
            with(_content.value) {

                when (type) {

                    is EndGameTypes.Give -> {
                        _content.update {
                            it.copy(winner = 1, gameLost = true)
                        }
                        onlineProvider.changeWinnerId(1)
                    }

                    else -> {
                        val myLineScore = calcLineScore(words[0].text, words[0].letters, mood)
                        // The opponent's word for the current line is stored under round - 1.
                        val oppWord = onlineProvider.getWordTextAndLetters(opponentId, round - 1)
                        val opponentLineScore = calcLineScore(oppWord.first, oppWord.second, oppWord.third)

                        _content.update {
                            it.copy(
                                winner = when {
                                    // winner: 0 is this player, 1 is the opponent, 2 is a draw.
                                    myLineScore > opponentLineScore -> 0
                                    opponentLineScore > myLineScore -> 1
                                    else -> 2 //draw
                                },
                                gameLost = isTimeout,
                            )
                        }
                    }

                }

                deleteRoom()

                delay(2000L)
                _eventVibro.emit(Unit)
            }

        }
    }

    /**
     * Example: scores 2+3+1 = 6. If the mood leaves 6, one letter with a char and mod 3 doubles it
     * to 12. Several such letters still only double once.
     */
    private fun calcLineScore(word: String, letters: List<Letter>, mood: Int): Int {
        var totalGain = 0
        var isDoppelganger = false
        for (lett in letters) {
            totalGain += lett.score
            if (lett.char != null && lett.mod == 3) {
                isDoppelganger = true
            }
        }
        //Учтем модификатор настроения и Доплегангера
        return MoodProvider.applyWordMod(totalGain, word, mood) * (if (isDoppelganger) 2 else 1)
    }

    // Base cost by letter group, then the mood modifier and the cell modifier (1 - x2, 2 - x3)
    private fun getLetterCostDefault(char: Char?, mod: Int, mood: Int, round: Int): Int {
        // A null char costs 0. A char outside the groups costs 1.
        if (char == null) return 0
        val baseCost = when (char) {
            in "аоеинт" -> 1
            in "кврлсм" -> 2
            in "зухгбдп" -> 3
            in "яфцшжчь" -> 4
            in "юйщыэъ" -> 5
            else -> 1
        }
        // Example: 'ж' has base 4. If the mood leaves 4, a cell with mod 2 makes it 12.
        val moodCost = MoodProvider.applyLetterMod(baseCost, char, mood, round)
        return when (mod) {
            1 -> moodCost * 2
            2 -> moodCost * 3
            else -> moodCost
        }
    }

    private fun resetTimer() {
        val countSendError = Ref.IntRef()
        timerJob?.cancel()
        // The old job is cancelled first so only one countdown ticks at a time.
        timerJob = viewModelScope.launch(Dispatchers.Default) {

            _content.update { it.copy(seconds = 100) }

            while (countSendError.element < 3) {

                // The first decrement runs at once, so 99 appears straight after the reset.
                val timeS = _content.value.seconds - 1
                _content.update { current -> current.copy(seconds = timeS) }

                if (timeS == 9) _eventVibro.tryEmit(Unit)
                if (timeS in 1..9) _eventSound.tryEmit(SoundTypes.Timer)
                if (timeS == 0) _eventSound.tryEmit(SoundTypes.TimerLast)

                // The game ends at -1, which gives one second after the last sound. If the round
                // is complete, the count keeps going negative.
                if (timeS <= -1 && !roundComplete) {
                    endGame(EndGameTypes.Timeout)
                    stopTimer()
                    deleteRoom()
                    break
                }

                // Send errors are checked every fifth second, negatives included, on IO. The loop
                // stops once three are counted in the shared IntRef.
                if (timeS % 5 == 0) {
                    viewModelScope.launch(Dispatchers.IO) {
                        checkSendErrors(errors = countSendError)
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

    fun deleteRoom() {
        audioManager.playEffect(5)
        viewModelScope.launch(Dispatchers.IO) {
            onlineProvider.deleteRoom(_content.value.roomId)
        }
    }

    fun newStand() {
        viewModelScope.launch {
            val newStandId = StandsProvider.newStand(settingsRepo)
            // If no new stand is returned, the activity closes with no dialog.
            if (newStandId != null) {
                settingsRepo.addToOpenedStands(arrayListOf(newStandId))
                showDialog(DialogState.NewStand(typeRecieve = newStandId), true)
            } else _eventCloseActivity.tryEmit(Unit)
        }
    }

    /**
     * The room is deleted and the interstitial counter lowered before the close event is sent.
     */
    fun onExit() {
        viewModelScope.launch {
            deleteRoom()
            settingsRepo.downInterstitialDownCounter()
            _eventCloseActivity.tryEmit(Unit)
        }
    }

    fun onIterstitialShowed() {
        viewModelScope.launch {
            settingsRepo.resetInterstitialDownCounter()
        }
    }

    companion object {
        val COUNT_LETTERS: List<Int>
    }

}
