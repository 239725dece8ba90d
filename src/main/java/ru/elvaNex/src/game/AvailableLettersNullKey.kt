/*
 * Returns null for every argument it receives, whatever its value.
 */
package ru.elvaNex.src.game

object AvailableLettersNullKey : Function1<Any?, Void?> {
    override fun invoke(p1: Any?): Nothing? = null
}
