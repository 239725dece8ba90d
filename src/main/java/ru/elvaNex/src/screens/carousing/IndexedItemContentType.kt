/*
 * Turns a per-item content-type lambda into an index-based one by looking up items[index].
 */
package ru.elvaNex.src.screens.carousing

class IndexedItemContentType(
    private val contentType: (item: Any) -> Any?,
    private val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
