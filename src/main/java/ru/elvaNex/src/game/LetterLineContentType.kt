/*
 * Every index gets a null content type, but the lookup still bounds-checks the index.
 */
package ru.elvaNex.src.game

class LetterLineContentType(
    private val items: List<GameViewModel.Letter>,
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? = items[p1].let { null }
}
