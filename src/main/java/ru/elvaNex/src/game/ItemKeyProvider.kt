/*
 * Builds a lazy-list key lookup that resolves an index to key(index, items[index]).
 */
package ru.elvaNex.src.game

private fun ItemKeyProvider(key: (Int, ru.elvaNex.src.game.GameViewModel.Line) -> kotlin.Any, items: kotlin.collections.List<ru.elvaNex.src.game.GameViewModel.Line>): (Int) -> kotlin.Any {
    return { index: Int ->
        key.invoke(index, items[index])
    }
}
