package ru.elvaNex.src.game

import androidx.lifecycle.ViewModel
import kotlinx.serialization.Serializable

class GameViewModel : ViewModel() {

    data class LetterFromSet(
        val ind: Int,
        val char: Char,
        val selected: Boolean,
        val score: Int,
        val flipNonce: Int
    ) {
        companion object {
            fun getListInstance(): List<LetterFromSet> {
                // Always builds exactly ten letters, each starting as Cyrillic capital A,
                // unselected, scored zero, with ind equal to its position 0..9.
                return List(10) {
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
     * kotlinx.serialization requires Letter to be serializable too, because it is a property type
     * here.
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

    interface OrderTypes {
        /**
         * Singleton objects, so a when over OrderTypes matches by identity.
         */
        object Pivo : OrderTypes
        object Medovuha : OrderTypes
        object Sbiten : OrderTypes
    }

    data class OrderItem(
        val ind: Int,
        val type: OrderTypes,
        val title: String,
        val description: String,
        val resourceId: Int,
        val free: Int,
        val cost: Int
    )
}
