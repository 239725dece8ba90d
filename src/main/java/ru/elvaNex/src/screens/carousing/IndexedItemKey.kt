/*
 * Does the same index-to-item lookup for keys, and the key lambda must return a non-null value.
 */
package ru.elvaNex.src.screens.carousing

class IndexedItemKey(
    private val key: (item: Any) -> Any,
    private val items: List<Any>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
