package ru.elvaNex.src.game

import android.os.Parcelable

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

class GameViewModel: ViewModel() {
    // региссер о работе с текстом. Для прогресс бара, тд
    var registerTextAction = { isShow: Boolean, coroutineScope: CoroutineScope, text: String -> }
    var registerProgressAction = {isShow: Boolean, coroutineScope: CoroutineScope-> }

    var registerZoomValue = {}

    interface GameRegim : Parcelable {
        @Parcelize
        data object Singleplayer : GameRegim
        @Parcelize
        data object MultiplayerOnline : GameRegim
        @Parcelize
        data object MultiplayerChronics : GameRegim
        @Parcelize
        data object Tutorial: GameRegim
    }

    interface EndGameTypes {
        data object EndGame: EndGameTypes
        data object Timeout: EndGameTypes
        data object OpponentLeft: EndGameTypes
        data object OpponentTimeout: EndGameTypes
    }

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

    companion object {
        val  COUNT_LETTERS = listOf(
            1, 2, 7, 3, 2, 3, 4, 5, 1, 4, 3, 3, 3, 2, 6, 6, 6, 4, 3, 1, 1, 2, 4, 5, 1, 4, 3, 3, 1, 3, 1, 8, 5, 1, 8, 5, 1, 4
        )
    }
}
