/*
 * Returns a coroutine block that jumps every column list to each index emitted by the opponent
 * line scroll event.
 */
package ru.elvaNex.src.game

import kotlinx.coroutines.flow.collectLatest

fun LineScrollSync(vm: ru.elvaNex.src.game.GameViewModel, columnStates: kotlin.collections.List<androidx.compose.foundation.lazy.LazyListState>): suspend kotlinx.coroutines.CoroutineScope.() -> kotlin.Unit {
    // A newer index cancels unfinished jumps.
    return { vm.eventScrollLineOpponent.collectLatest { index: Int ->
        columnStates.forEach { state ->
            state.scrollToItem(
                index = index,
            )
        }
    } }
}
