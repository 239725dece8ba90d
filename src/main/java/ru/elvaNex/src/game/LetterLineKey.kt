/*
 * Builds a line item's key from both the index and the letter at that index.
 */
package ru.elvaNex.src.game

class LetterLineKey(
    private val key: Function2<Int, GameViewModel.Letter, Any?>,
    private val items: List<GameViewModel.Letter>,
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? = key(p1, items[p1])
}
