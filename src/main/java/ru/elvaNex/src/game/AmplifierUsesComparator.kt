package ru.elvaNex.src.game

// Orders pairs by their second value, highest first
internal class AmplifierUsesComparator<T> : Comparator<Pair<*, Int>> {
	/**
	 * Comparing b to a gives descending order, e.g. 5 sorts before 2.
	 */
	override fun compare(a: Pair<*, Int>, b: Pair<*, Int>): Int {
		return b.second compareTo a.second
	}
}
