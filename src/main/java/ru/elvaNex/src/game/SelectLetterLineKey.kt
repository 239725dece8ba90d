/*
 * Turns a list index into a key by passing the index and items[index] to the given key function.
 */
package ru.elvaNex.src.game

private class SelectLetterLineKey(
    private val key: (index: Int, item: ArrayList<Char>) -> Any,
    private val items: List<ArrayList<Char>>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
