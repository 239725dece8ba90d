/*
 * Looks up the letter at an index and returns key's result for it.
 */
package ru.elvaNex.src.game

class AvailableLettersKey(
    private val key: Function1<GameViewModel.LetterFromSet, Any?>,
    private val items: List<GameViewModel.LetterFromSet>,
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? = key(items[p1])
}
