/*
 * Adapts a key that takes index and item into one that takes only the index.
 */
package ru.elvaNex.src.game

class IndexedItemKey(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key.invoke(index, items[index])

}
