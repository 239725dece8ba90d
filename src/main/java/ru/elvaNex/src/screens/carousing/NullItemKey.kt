/*
 * A function that ignores its argument and always returns null.
 */
package ru.elvaNex.src.screens.carousing

object NullItemKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
