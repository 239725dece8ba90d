package ru.elvaNex.src.game

import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import ru.elvaNex.src.ui.theme.LocalAudioManager

// Horizontal pager whose page count depends on the game mode; keeps one list state
// per page and a shared column scroll position, and syncs pager, columns and audio
// with the view model.
@Composable
fun UiPager(vm: GameViewModel,modifier: Modifier){
    val context = LocalContext.current
    val musicTm = LocalAudioManager.current

    val regim by vm.regim.collectAsStateWithLifecycle()

    // Any other mode gives zero pages, so the pager shows nothing.
    val pages = when(regim) {
        GameViewModel.GameRegim.Tutorial -> 2
        GameViewModel.GameRegim.Singleplayer -> 1
        GameViewModel.GameRegim.MultiplayerChronics, GameViewModel.GameRegim.MultiplayerOnline -> 2
        else -> 0
    }

    // Read through this holder, the long-lived effect below sees the current page count rather
    // than the one captured when it started.
    val packagePages = rememberUpdatedState(pages)

    val pagerState = rememberPagerState(pageCount = {pages },)

    val scrollPos = remember { mutableStateOf(ColumnScrollPos()) }

    // Keyed on the page count, so columns[page] always has an entry. A change of count replaces
    // every list state and loses their scroll positions.
    val columns = remember(pages) {
        List(pages) { LazyListState() }
    }

    // The Unit key starts these collectors once, and recomposition never restarts them.
    LaunchedEffect(Unit) {
        launch {
            vm.getState(GameViewModel.Companion.StateKey.PAGER).collect { pageData ->
                val pageData = pageData as PagerPagesState
                if (pageData.pagerPages2 > 0) {
                    // Only a change from one page to two scrolls the pager back to the first page.
                    packagePages.value.let { oldPages ->
                        if(oldPages == 1 && pageData.pagerPages2 == 2)
                            pagerState.animateScrollToPage(0, )
                    }
                }
            }
        }
        launch {
            // Every emission sends all columns back to the top.
            vm.getState(GameViewModel.Companion.StateKey.COLUMN).collect {
                columns.forEach { colState ->
                    colState.scrollToItem(0)
                }
            }
        }
        launch {
            // A newer track list cancels an unfinished setup for the previous one.
            vm.getState(GameViewModel.Companion.StateKey.AUDIOTRACKS).collectLatest{ tracks ->
                tracks.let { instr ->
                    musicTm.getInitHelper(instr, context)
                }
            }
        }
        launch {
            vm.getState(GameViewModel.Companion.StateKey.AUDIOSTATE).collect { state ->
                state?.let { audioState ->
                    musicTm.audio.setPlaying(audioState.isPlaying)

                    if (audioState.isPlaying) musicTm.playAll()
                    else musicTm.pauseAll()

                }
            }
        }
    }

    HorizontalPager(
        state = pagerState,
        modifier = modifier,
        beyondViewportPageCount = 2,
        flingBehavior = PagerDefaults.flingBehavior(state = pagerState, snapPositionalThreshold = 0.3f)
    ) { page ->
        val isCurrentlyActive = pagerState.currentPage == page

        val columnState = columns[page]
        val curScrollPos = scrollPos.value

        UiPagePlayer(vm, page, isCurrentlyActive, columnState, curScrollPos, { newScrollPos -> scrollPos.value = newScrollPos })
    }

}
