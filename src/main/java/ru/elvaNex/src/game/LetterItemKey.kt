/*
 * Derives a key from an index and the list item at that index.
 */
package ru.elvaNex.src.game

private class LetterItemKey(
    private val key: (index: Int, item: Char) -> Any,
    private val items: List<Char>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
