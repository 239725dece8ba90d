/*
 * Maps an index to null, after the list read rejects out-of-range indexes.
 */
package ru.elvaNex.src.game

private class LetterContentType(val items: List<Char>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
