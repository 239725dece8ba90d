package ru.elvaNex.src.game

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class GameViewModel : ViewModel() {
    /**
     * Each private flow is exposed read-only, so only this view model can publish new state.
     */
    private var _content = MutableStateFlow(Content.getPreparingInstance())
    val content = _content.asStateFlow()

    private var _availableLetters = MutableStateFlow<List<LetterFromSet>>(ArrayList())
    val availableLetters = _availableLetters.asStateFlow()

    private var _usedLetters = MutableStateFlow<List<LetterFromSet>>(ArrayList())
    val usedLetters = _usedLetters.asStateFlow()

    private var _gameReady = MutableStateFlow(false)
    val gameReady = _gameReady.asStateFlow()

    private var _interfaceBlocked = MutableStateFlow(false)
    val interfaceBlocked = _interfaceBlocked.asStateFlow()

    /**
     * The 2 here and the 99 for seconds match Content.getPlayContentInstance, so change both
     * places together.
     */
    private var _substitutions = MutableStateFlow(2)
    val substitutions = _substitutions.asStateFlow()

    private var _mood = MutableStateFlow(0)
    val mood = _mood.asStateFlow()

    private var _seconds = MutableStateFlow(99)
    val seconds = _seconds.asStateFlow()

    private var _regim = MutableStateFlow<GameRegim>(GameRegim.Tutorial)
    val regim = _regim.asStateFlow()

    companion object {
        // Eleven fixed entries, and their order must be kept.
        val COUNT_LETTERS = listOf(686, 170, 285, 285, 256, 711, 124, 205, 397, 78, 203)
    }

    data class CreatedGame(
        val id: Int,
        val myInd: Int,
        val players: List<String>,
        val mood: Int,
        val mods: String,
        val rounds: List<Round> = ArrayList()
    )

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
            /**
             * Pre-game placeholder: gameReady is false and every number and list is zero or empty.
             */
            fun getPreparingInstance() = Content(
                0, GameRegim.Tutorial, false, 0, 0, 0, false, 0,
                0, "", emptyList(), emptyList(), emptyList(), emptyList()
            )

            /**
             * Starts round 1 with 99 seconds and 2 substitutions, the same defaults the separate
             * flows use; both letter lists start empty. Each player gets its list position as its
             * index, so myInd is read against the order of players.
             */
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
}
