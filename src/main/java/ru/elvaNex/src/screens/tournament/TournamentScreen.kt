/*
 * Builds the tournament table screen with Jetpack Compose. TournamentScreen gets a
 * TournamentViewModel through a factory built from three composition locals, then gives
 * ScreenTemplate a content slot and a dialog slot. UiContent follows the view model's content
 * state and switches between a loading view, an error view whose retry calls loading(), and a data
 * layout with a top-three board above the user list. UiDialogs follows a separate dialog state, so
 * a dialog can appear over any content state. A tap on the board opens a dialog through
 * showDialog, and closing any dialog calls hideDialog.
 */
package ru.elvaNex.src.screens.tournament

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import ru.elvaNex.src.R
import ru.elvaNex.src.auxiliary.OnlineProvider
import ru.elvaNex.src.modules.UiDialog
import ru.elvaNex.src.modules.UiImageFrame
import ru.elvaNex.src.screens.ScreenTemplate
import ru.elvaNex.src.screens.UiLoading
import ru.elvaNex.src.screens.UiLoadingError
import ru.elvaNex.src.screens.rating.UiListUsers
import ru.elvaNex.src.screens.tournament.TournamentViewModel.ContentState
import ru.elvaNex.src.screens.tournament.TournamentViewModel.DialogState
import ru.elvaNex.src.ui.theme.appFontFamily
import ru.elvaNex.src.ui.theme.LocalAudioManager
import ru.elvaNex.src.ui.theme.LocalOnlineProvider
import ru.elvaNex.src.ui.theme.LocalSettingsRepository

/**
 * Основной компонент экрана "Трнирная таблица"
 */
@Composable
fun TournamentScreen(paddingValues: PaddingValues) {
    val onlineProvider = LocalOnlineProvider.current
    val settingsRepository = LocalSettingsRepository.current
    val audioManager = LocalAudioManager.current
    // The factory is remembered with the three locals as keys, so a new one is built only when one
    // of them changes. viewModel() reuses a TournamentViewModel already held by the current store
    // owner, so the factory is used only when the view model is first created.
    val viewModel = viewModel<TournamentViewModel>(
        factory = remember(settingsRepository, onlineProvider, audioManager) {
            TournamentViewModelFactory(onlineProvider, settingsRepository, audioManager)
        }
    )
    ScreenTemplate(paddingValues, R.drawable.backgroung_board, content = { UiContent(viewModel) }, dialogs = { UiDialogs(viewModel) })
}

/**
 * UI компонент основного контента экрана
 */
@Composable
private fun UiContent(viewModel: TournamentViewModel) {
    val content by viewModel.content.collectAsStateWithLifecycle()
    // Binding content to a local val lets the branches smart cast it, which a delegated property
    // does not allow, so data.bestUsers and data.users can be read directly.
    when (val data = content) {
        is ContentState.Loading -> UiLoading()
        is ContentState.Error -> UiLoadingError({ viewModel.loading() })
        is ContentState.Data -> {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                UiBestPlayers(data.bestUsers, onWinnersClick = { viewModel.showDialog(DialogState.InfoWinners, true) })
                // The list gets the tournament list type constant, the users, the current user's
                // index and a reference to viewModel.loading as its callback.
                UiListUsers(OnlineProvider.TYPE_LIST_USERS_TOURNAMENT, data.users, data.indexUser, viewModel::loading)
            }
        }
    }
}

/**
 * Shows up to three leaders on a framed board and draws nothing when the list is empty. Each place
 * is read with getOrNull, so a list with one or two entries shows only those places. The whole
 * padded box is one click target with no ripple, because indication is null, and a tap calls
 * onWinnersClick.
 */
@Composable
private fun UiBestPlayers(bestUsers: List<OnlineProvider.Companion.User>, onWinnersClick: () -> Unit) {
    if (bestUsers.isEmpty()) return
    UiImageFrame(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp),
        image = R.drawable.tournament_board_best_players,
        contentScale = ContentScale.FillBounds
    ) {
        val interactionSource = remember { MutableInteractionSource() }
        Box(modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = { onWinnersClick() }
            ),
            contentAlignment = Alignment.TopStart
        ) {
            bestUsers.getOrNull(0)?.let {
                UiWinnerText(Modifier.align(Alignment.TopCenter), "1. ${it.nickname}", 36.sp)
            }
            bestUsers.getOrNull(1)?.let {
                val density = LocalDensity.current
                // Second place sits under the first line. Its top padding is 32 sp turned into dp
                // with the current density, so the gap grows with the font scale. For example, at
                // font scale 1.5 the padding is 48 dp.
                UiWinnerText(Modifier.align(Alignment.TopStart).padding(start = 12.dp, top = with(density) { 32.sp.toDp() }), "2. ${it.nickname}", 28.sp)
            }
            bestUsers.getOrNull(2)?.let {
                val density = LocalDensity.current
                // Third place is right-aligned 32 sp plus 24 sp, or 56 sp in total, below the top
                // of the box. At font scale 1 that is 56 dp, which places it under the
                // second-place line.
                UiWinnerText(Modifier.align(Alignment.TopEnd).padding(end = 12.dp, top = with(density) { 32.sp.toDp() + 24.sp.toDp() }), "3. ${it.nickname}", 24.sp)
            }
        }
    }
}

/**
 * Draws the same single-line text twice inside one Box. The copy drawn first is a translucent
 * light version shifted 1 dp right and down, and the dark copy with a heavier shadow is drawn on
 * top of it, so the result looks embossed. Both copies cut long names with an ellipsis.
 */
@Composable
private fun UiWinnerText(modifier: Modifier, text: String, textSize: TextUnit) {
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        Text(
            text = text,
            modifier = Modifier.offset(x = 1.dp, y = 1.dp),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = TextStyle(color = Color(0x66D8A06A),
                fontSize = textSize,
                fontWeight = FontWeight.Bold,
                fontFamily = appFontFamily,
                shadow = Shadow(color = Color(0x44FFD7A8),
                    offset = Offset(1f, 1f),
                    blurRadius = 2f
                )
            )
        )
        Text(
            text = text,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = TextStyle(color = Color(0xFF2B1408),
                fontSize = textSize,
                fontWeight = FontWeight.Bold,
                fontFamily = appFontFamily,
                shadow = Shadow(color = Color(0xAA000000),
                    offset = Offset(2f, 2f),
                    blurRadius = 6f
                )
            )
        )
    }
}

/**
 * UI компонент диалогов
 */
@Composable
private fun UiDialogs(viewModel: TournamentViewModel) {
    val dialog by viewModel.dialog.collectAsStateWithLifecycle()
    when (dialog) {
        is DialogState.Info -> UiDialog(text = stringResource(R.string.tournament_info), textAlign = TextAlign.Justify, onClose = { viewModel.hideDialog(true) })
        is DialogState.InfoWinners -> UiDialog(text = stringResource(R.string.tournament_info), textAlign = TextAlign.Justify, onClose = { viewModel.hideDialog(true) })
        // While the dialog state is null, no dialog is drawn.
        null -> {}
    }
}
