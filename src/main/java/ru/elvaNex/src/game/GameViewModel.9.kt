package ru.elvaNex.src.game

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow

class GameViewModel : ViewModel() {
    //игровые параметры
    private lateinit var _gameRegim: MutableStateFlow<GameRegim>
    private var gameCompleted: Boolean = false
    //информация об игре
    private val _score1 = MutableStateFlow(0)
    private val _score2 = MutableStateFlow(0)
    private val _gameState = MutableStateFlow(
        GameState(
            wall = "", letter = "", fly = 0, mood = 0, player = 0)
    )
    //информация для диалоговых окон
    private val _dialogChannel = Channel<DialogState>(Channel.UNLIMITED)
    private val _standUnlocked = MutableStateFlow(1)

    //публичные переменные с информацией об игровом процессе
    val regim: StateFlow<GameRegim>
        get() = _gameRegim.asStateFlow()
    val score1 = _score1.asStateFlow()
    val score2 = _score2.asStateFlow()
    val gameState = _gameState.asStateFlow()
    /**
     * receiveAsFlow hands each queued dialog to just one collector, so a second collector would
     * split the events rather than duplicate them. The unlimited buffer means sending never
     * suspends, and dialogs sent before anyone collects are kept until read.
     */
    val dialogChannel = _dialogChannel.receiveAsFlow()
    val standUnlocked = _standUnlocked.asStateFlow()

    /**
     * Only MoodInfo, Order and SelectLetter default blocked to true. Every other dialog defaults
     * to false unless the sender sets it.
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
     * carousingUp is nullable, unlike the other gains, so readers of EndGameData must handle its
     * absence.
     */
    data class EndGameData(
        val score1: Int,
        val score2: Int,
        val regim: GameRegim,
        val ratingUp: Int,
        val carousingUp: Int?,
        val type: EndGameTypes
    )

}
