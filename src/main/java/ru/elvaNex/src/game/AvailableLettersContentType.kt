/*
 * Maps a grid index to its letter, then asks contentType for that letter's type.
 */
package ru.elvaNex.src.game

class AvailableLettersContentType(
    private val contentType: Function1<GameViewModel.LetterFromSet, Any?>,
    private val items: List<GameViewModel.LetterFromSet>,
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
