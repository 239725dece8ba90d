/*
 * Gives null as the content type for every index, though items[index] still throws when the index
 * is out of range.
 */
package ru.elvaNex.src.game

private class SelectLetterLineContentType(val items: List<ArrayList<Char>>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
