/*
 * Returns the item body for a lazy list of game lines, drawing each line with UiLine at the box's
 * maximum width.
 */
package ru.elvaNex.src.game

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

fun LineItemContent(
    items: kotlin.collections.List<ru.elvaNex.src.game.GameViewModel.Line>,
    boxWithConstraintsScope: androidx.compose.foundation.layout.BoxWithConstraintsScope,
    interfaceBlocked: State<kotlin.Boolean>,
    vm: ru.elvaNex.src.game.GameViewModel,
): @Composable androidx.compose.foundation.lazy.LazyItemScope.(Int) -> kotlin.Unit {
    return { index: Int ->
        val item = items[index]
        // Reading interfaceBlocked.value inside the lambda makes the row recompose when blocking
        // changes.
        UiLine(
            maxWidth = boxWithConstraintsScope.maxWidth,
            interfaceBlocked = interfaceBlocked.value,
            line = item,
            onButtonClick = vm::writeWord,
        )
    }
}
