package ru.elvaNex.src.game

class IndexedItemContentType(private val items: List<Any?>) : (Int) -> Any? {
    // The content type is always null; the item is only looked up.
    override fun invoke(index: Int): Any? {
        // The lookup still throws for an index outside items.
        items[index]
        return null
    }
}
