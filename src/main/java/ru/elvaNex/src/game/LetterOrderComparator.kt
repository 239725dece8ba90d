/*
 * Sorts characters so those in the given list come before all others; list position is ignored.
 */
package ru.elvaNex.src.game

import kotlin.comparisons.compareValues

class LetterOrderComparator<T>(private val lettersInlined: List<Char>) : Comparator<Char> {
    override fun compare(o1: Char, o2: Char): Int {
        // Listed letters negate to false, which sorts before true; two letters both listed or both
        // unlisted compare equal.
        return compareValues(!lettersInlined.contains(o1), !lettersInlined.contains(o2))
    }

}
