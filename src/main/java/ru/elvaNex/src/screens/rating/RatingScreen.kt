/*
 * Builds the rating screen: it takes the screen's ViewModel, shows a loading, error or user-list
 * state from its content flow, and shows an info dialog from its dialog flow. UiRatingScreen wires
 * the ViewModel into ScreenTemplate. UiContent and UiContentDialogs each collect one StateFlow and
 * pick what to draw. UiListUsers is public and takes a list type, so another screen could reuse
 * it, for example with the tournament type. It draws rows through UiItem and pins a copy of the
 * current user's card to the top or bottom edge while that row is scrolled out of view.
 */
package ru.elvaNex.src.screens.rating

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.launch
import ru.elvaNex.src.R
import ru.elvaNex.src.auxiliary.OnlineProvider
import ru.elvaNex.src.auxiliary.StandsProvider
import ru.elvaNex.src.modules.UiDialog
import ru.elvaNex.src.modules.UiImageFrame
import ru.elvaNex.src.screens.ScreenTemplate
import ru.elvaNex.src.screens.UiLoading
import ru.elvaNex.src.screens.UiLoadingError
import ru.elvaNex.src.ui.theme.LocalAppColors
import ru.elvaNex.src.ui.theme.LocalAudioManager
import ru.elvaNex.src.ui.theme.LocalOnlineProvider
import ru.elvaNex.src.ui.theme.LocalSettingsRepository

@Composable
fun UiRatingScreen(paddingValues: PaddingValues) {
    val online = LocalOnlineProvider.current
    val settings = LocalSettingsRepository.current
    val audio = LocalAudioManager.current
    // The factory is rebuilt only when one of the three providers changes. viewModel() returns the
    // ViewModel already held for this owner, so the factory is only used the first time the
    // ViewModel is created.
    val factory = remember(online, settings, audio) { RatingViewModelFactory(online, settings, audio) }
    val viewModel: RatingViewModel = viewModel(factory = factory)

    ScreenTemplate(
        paddingValues = paddingValues,
        background = R.drawable.backgroung_board,
        content = { UiContent(viewModel) },
        dialogs = { UiContentDialogs(viewModel) })
}

@Composable
private fun UiContent(viewModel: RatingViewModel) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so the
    // screen does not take updates in the background.
    when (val state = viewModel.content.collectAsStateWithLifecycle().value) {
        is RatingViewModel.ContentState.Loading -> {
            UiLoading()
        }

        is RatingViewModel.ContentState.Error -> {
            // Retry calls the same loading() used for pull-to-refresh, which leaves the ViewModel
            // to set Loading and then Data or Error again.
            UiLoadingError(onClick = { viewModel.loading() })
        }

        is RatingViewModel.ContentState.Data -> {
            UiListUsers(
                type = OnlineProvider.TYPE_LIST_USERS_RATING,
                users = state.users,
                indexUser = state.indexUser,
                onLoading = viewModel::loading
            )
        }
    }
}

/**
 * indexUser is the current user's position in users, or a negative number when there is none. It
 * picks the dark card in the list and drives the pinned card below. Pulling down calls onLoading.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UiListUsers(
    type: Int,
    users: List<OnlineProvider.Companion.User>,
    indexUser: Int,
    onLoading: () -> Unit
) {
    PullToRefreshBox(
        isRefreshing = false,
        onRefresh = onLoading,
        modifier = Modifier.fillMaxSize(),
        state = rememberPullToRefreshState()
    ) {
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            Box(
                modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center
            ) {
                val listState = rememberLazyListState()
                val scope = rememberCoroutineScope()

                // Indices of items fully inside the viewport
                val visibleIndices = remember {
                    derivedStateOf {
                        val layoutInfo = listState.layoutInfo
                        layoutInfo.visibleItemsInfo.filter {
                            it.offset >= layoutInfo.viewportStartOffset && it.offset + it.size <= layoutInfo.viewportEndOffset
                        }.map { it.index }
                    }
                }
                val firstVisibleIndex = remember {
                    derivedStateOf {
                        // -1 means no row is fully visible, for example before the first layout
                        // pass. Both pinned-card checks skip that case.
                        visibleIndices.value.firstOrNull() ?: -1
                    }
                }
                val lastVisibleIndex = remember {
                    derivedStateOf {
                        visibleIndices.value.lastOrNull() ?: -1
                    }
                }
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(8.dp),
                    state = listState,
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // With no users, the list shows one loading text row and no ranks.
                    if (users.isEmpty()) {
                        item {
                            Text(
                                text = stringResource(R.string.loading_data),
                                style = MaterialTheme.typography.titleMedium
                            )
                        }
                    } else {
                        // Keys come from user.id, so Compose can keep a row's state when the order
                        // changes. Compose requires these keys to be unique within the list.
                        itemsIndexed(items = users, key = { _, user -> user.id }) { index, user ->
                            UiItem(
                                type = type,
                                index = index,
                                user = user,
                                modifier = Modifier,
                                idImage = if (index == indexUser) R.drawable.card_dark else R.drawable.card,
                                onClick = null
                            )
                        }
                    }
                }
                // Pinned card of the current user when it is scrolled out of view
                if (firstVisibleIndex.value != -1 && firstVisibleIndex.value >= indexUser) {
                    if (indexUser > lastVisibleIndex.value || firstVisibleIndex.value > indexUser) {
                        if (indexUser >= 0) {
                            val user = users[indexUser]
                            UiItem(
                                type = type,
                                index = indexUser,
                                user = user,
                                modifier = Modifier
                                    .align(Alignment.TopCenter)
                                    .padding(8.dp),
                                idImage = R.drawable.card_dark,
                                onClick = {
                                    scope.launch {
                                        // The click runs later in a coroutine, so the index is
                                        // checked against the captured list before scrolling.
                                        // scrollToItem jumps to the row without animation and puts
                                        // it at the top of the viewport.
                                        if (indexUser >= 0 && indexUser < users.size) {
                                            listState.scrollToItem(indexUser)
                                        }
                                    }
                                }
                            )
                        }
                    }
                }
                // Bottom pin: with firstVisible <= indexUser, the second half of the inner check
                // is always false, so the card shows only when indexUser > lastVisible. Example:
                // indexUser 30 with rows 0 to 9 fully visible pins the card at the bottom. When
                // indexUser equals firstVisible, the row is on screen and neither pin shows.
                if (firstVisibleIndex.value != -1 && firstVisibleIndex.value <= indexUser) {
                    if (indexUser > lastVisibleIndex.value || firstVisibleIndex.value > indexUser) {
                        if (indexUser >= 0) {
                            val user = users[indexUser]
                            UiItem(
                                type = type,
                                index = indexUser,
                                user = user,
                                modifier = Modifier
                                    .align(Alignment.BottomCenter)
                                    .padding(8.dp),
                                idImage = R.drawable.card_dark,
                                onClick = {
                                    scope.launch {
                                        if (indexUser >= 0 && indexUser < users.size) {
                                            listState.scrollToItem(indexUser)
                                        }
                                    }
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one ranked row. The rank slot comes from index, the avatar comes from the user's stand,
 * and the second text line comes from type. onClick is null for list rows and set only on pinned
 * cards.
 */
@Composable
internal fun UiItem(
    type: Int,
    index: Int,
    user: OnlineProvider.Companion.User,
    modifier: Modifier,
    idImage: Int,
    onClick: (() -> Unit)?,
) {
    // The first three positions get medal images. Any other index shows its 1-based rank as text,
    // so index 3 shows "4".
    val idMedals = remember(index) {
        when (index) {
            0 -> R.drawable.medal_1
            1 -> R.drawable.medal_2
            2 -> R.drawable.medal_3
            else -> null
        }
    }
    // Any type other than the two known list types leaves the second line empty.
    val info = when (type) {
        OnlineProvider.TYPE_LIST_USERS_RATING -> user.rating.toString()
        OnlineProvider.TYPE_LIST_USERS_TOURNAMENT -> user.tournament.toString()
        else -> ""
    }

    UiImageFrame(
        modifier = modifier,
        image = idImage,
        contentScale = ContentScale.FillBounds,
        contentColor = LocalAppColors.current.base.onSurface,
        onClick = onClick
    ) {
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .padding(5.dp)
        ) {
            // The rank and avatar slots are one seventh of the row width, capped at 60dp. A 350dp
            // row gives 50dp slots, and a 490dp row would give 70dp, which is cut back to 60dp.
            val slotSize = (maxWidth / 7).coerceAtMost(60.dp)
            Row(
                modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier.size(slotSize), contentAlignment = Alignment.Center
                ) {
                    if (idMedals != null) {
                        Image(
                            painter = painterResource(id = idMedals),
                            contentDescription = null,
                            contentScale = ContentScale.FillWidth
                        )
                    } else {
                        Text(
                            text = "${index + 1}",
                            style = MaterialTheme.typography.titleMedium,
                            maxLines = 1,
                            softWrap = false,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
                // The weight makes this inner row take all the width left after the rank slot. The
                // column's own weight then gives the text everything after the avatar, so long
                // nicknames are cut with an ellipsis instead of pushing the avatar out.
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Image(
                        painter = painterResource(
                            id = StandsProvider.getStand(user.stand).image
                        ),
                        contentDescription = null,
                        contentScale = ContentScale.FillWidth,
                        modifier = Modifier.size(slotSize)
                    )
                    Column(
                        modifier = Modifier.weight(1f),
                    ) {
                        Text(
                            text = user.nickname,
                            style = MaterialTheme.typography.titleLarge,
                            maxLines = 1,
                            softWrap = false,
                            overflow = TextOverflow.Ellipsis
                        )
                        Text(
                            text = info,
                            style = MaterialTheme.typography.bodyMedium,
                            maxLines = 1,
                            softWrap = false,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun UiContentDialogs(viewModel: RatingViewModel) {
    // The dialog flow holds null when no dialog is shown. Info is the only dialog state handled
    // here.
    when (viewModel.dialog.collectAsStateWithLifecycle().value) {
        is RatingViewModel.DialogState.Info -> {
            UiDialog(
                text = stringResource(id = R.string.rating_info),
                onClose = { viewModel.hideDialog(true) },
                textAlign = TextAlign.Justify
            )
        }

        null -> {}
    }
}
