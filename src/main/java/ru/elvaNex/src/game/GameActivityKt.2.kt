package ru.elvaNex.src.game

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.flow.distinctUntilChanged

@Composable
fun UiPagePlayer(
    vm: GameViewModel,
    index: Int,
    isCurrentPage: Boolean,
    columnState: LazyListState,
    sharedColumnPos: ColumnScrollPos,
    onSharedColumnPosChange: (ColumnScrollPos) -> Unit
) {
    // Index 0 shows player1; any other index shows player2.
    val player by (if (index == 0) vm.player1 else vm.player2).collectAsStateWithLifecycle()
    val blocked by vm.interfaceBlocked.collectAsStateWithLifecycle()
    
    // Save scroll position changes (only for active page)
    LaunchedEffect(columnState, isCurrentPage) {
        // Inactive pages never report, so only the visible page's scroll drives the shared
        // position.
        if (!isCurrentPage) return@LaunchedEffect
        snapshotFlow { ColumnScrollPos(columnState.firstVisibleItemIndex, columnState.firstVisibleItemScrollOffset) }
            .distinctUntilChanged()
            .collect { onSharedColumnPosChange(it) }
    }
    
    // Restore scroll position when switching to this page
    LaunchedEffect(isCurrentPage, sharedColumnPos) {
        if (!isCurrentPage) return@LaunchedEffect
        // The active page's own scrolling flows back here as sharedColumnPos, so scrolling only on
        // a mismatch avoids re-scrolling to where it already is.
        if (columnState.firstVisibleItemIndex != sharedColumnPos.index || 
            columnState.firstVisibleItemScrollOffset != sharedColumnPos.offset) {
            columnState.scrollToItem(sharedColumnPos.index, sharedColumnPos.offset)
        }
    }
    
    BoxWithConstraints(Modifier.padding(10.dp)) {
        // While player is null, nothing is drawn.
        player?.let { p ->
            LazyColumn(Modifier.wrapContentHeight(), columnState, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Keys must be unique within the list, so two lines with the same ind would make
                // LazyColumn throw; stable keys keep item state when lines change.
                itemsIndexed(p.lines, key = { _, l -> "Line-${l.ind}" }) { idx, line ->
                    LineContent(p.lines, idx, line, this@BoxWithConstraints, vm, blocked)
                }
            }
        }
    }
}
