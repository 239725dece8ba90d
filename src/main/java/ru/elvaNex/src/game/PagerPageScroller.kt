/*
 * Returns a coroutine block animating the pager to each page index the show-player event emits.
 */
package ru.elvaNex.src.game

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.collectLatest

fun PagerPageScroller(vm: ru.elvaNex.src.game.GameViewModel, pagerState: androidx.compose.foundation.pager.PagerState, currentPageCount: State<kotlin.Int>): suspend kotlinx.coroutines.CoroutineScope.() -> kotlin.Unit {
    // Out-of-range indices, such as 3 with 3 pages, are skipped.
    return { vm.eventShowPlayer.collectLatest { index: Int ->
        if (currentPageCount.value > index) {
            pagerState.animateScrollToPage(page = index)
        }
    } }
}
