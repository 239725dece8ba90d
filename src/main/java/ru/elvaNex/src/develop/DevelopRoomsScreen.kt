/*
 * Shows a developer list of online rooms held by a view model built from the current online
 * provider. The content slot turns the view model's content state into a loading screen, an error
 * screen with retry, or a pull-to-refresh list of room cards. Below the list sit a timer switch,
 * the seconds count and the room count. Tapping a card puts a Delete dialog state into the view
 * model, and the dialog slot shows a confirmation or a progress screen from that state. Toast and
 * sound events from the view model are collected while the content is composed.
 */
package ru.elvaNex.src.develop

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Locale
import ru.elvaNex.src.R
import ru.elvaNex.src.auxiliary.OnlineProvider
import ru.elvaNex.src.modules.DialogButton
import ru.elvaNex.src.modules.UiDialog
import ru.elvaNex.src.modules.UiImageFrame
import ru.elvaNex.src.screens.ScreenTemplate
import ru.elvaNex.src.screens.UiLoading
import ru.elvaNex.src.screens.UiLoadingError
import ru.elvaNex.src.screens.UiProcess
import ru.elvaNex.src.ui.theme.LocalAppColors
import ru.elvaNex.src.ui.theme.LocalAudioManager
import ru.elvaNex.src.ui.theme.LocalOnlineProvider

@Composable
fun UiDevelopRoomsScreen(paddingValues: PaddingValues){
    val provider = LocalOnlineProvider.current
    // The factory is rebuilt only when the provider instance changes. viewModel() uses it only to
    // create the instance the first time, and later calls return the stored view model.
    val factory = remember(provider) { DevelopRoomsViewModelFactory(onlineProvider = provider) }
    val viewModel: DevelopRoomsViewModel = viewModel(factory = factory)

    // Content and dialogs are separate slots that read the same view model, so a dialog can open
    // or close without changing how the list is drawn.
    ScreenTemplate(
        paddingValues = paddingValues,
        background = R.drawable.backgroung_board,
        content = { UiContent(viewModel) },
        dialogs = { UiDialogs(viewModel) },
    )
}

@Composable
private fun UiContent(viewModel: DevelopRoomsViewModel) {
    // The application context is taken so the toasts do not hold a reference to the hosting
    // activity.
    val context = LocalContext.current.applicationContext
    val audioManager = LocalAudioManager.current

    // The effect is keyed on the view model, so the collectors start once and restart only for a
    // new instance. Each flow gets its own launch because collectLatest never returns while its
    // flow is active, so a second collector in the same coroutine would never start.
    LaunchedEffect(viewModel) {
        launch { viewModel.uiEventToast.collectLatest { message -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show() } }

        launch { viewModel.eventMusic.collectLatest { music -> audioManager.playEffect(music) } }
    }

    val contentState by viewModel.content.collectAsStateWithLifecycle()
    val seconds by viewModel.seconds.collectAsStateWithLifecycle()
    val timerOn by viewModel.timerOn.collectAsStateWithLifecycle()

    // Loading and Error take the whole area. Retry from the error screen and pull-to-refresh both
    // call the same loading() method.
    when (contentState) {
        is DevelopRoomsViewModel.ContentState.Loading -> UiLoading()
        is DevelopRoomsViewModel.ContentState.Error -> UiLoadingError(onClick = {viewModel.loading()})
        is DevelopRoomsViewModel.ContentState.Data -> {
            // A delegated property cannot be smart-cast, so the Data state is cast once here,
            // outside the list's content lambda, which is read again after the state changes.
            val state = contentState as DevelopRoomsViewModel.ContentState.Data

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 8.dp)
            ) {
                // isRefreshing is fixed at false, so the box never holds its indicator in a
                // refreshing state. A pull only fires onRefresh.
                PullToRefreshBox(
                    isRefreshing = false,
                    onRefresh = { viewModel.loading() },
                    modifier = Modifier
                        .fillMaxSize()
                        .weight(1f),
                    state = rememberPullToRefreshState(),
                    content = {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // An empty room list still adds one blank item, so the column always
                            // has at least one child.
                            if (state.rooms.isEmpty()) {
                                item {  }
                            } else {
                                // Keying by id keeps each card tied to its room across reloads.
                                // Lazy lists reject duplicate keys, so two rooms with the same id
                                // would fail here.
                                items(state.rooms, key = {it.id}) { room ->
                                    UiDevelopRoomItem(
                                        room = room,
                                        onClick = {
                                            val dialog = DevelopRoomsViewModel.DialogState.Delete(room.id)
                                            viewModel.showDialog(dialog)
                                        }
                                    )
                                }
                            }
                        }
                    },
                )
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // The checked value comes from the view model's timerOn flow rather than local
                    // state. Turning the switch on calls resetTimer and turning it off calls
                    // stopTimer, and the switch moves only when timerOn changes.
                    Switch(
                        checked = timerOn,
                        onCheckedChange = { if(it) viewModel.resetTimer() else viewModel.stopTimer() },
                        modifier = Modifier
                            .requiredHeight(20.dp)
                            .scale(0.65f)
                    )
                    // Seconds are shown as the plain number from the view model's flow, with no
                    // formatting.
                    Text(text = seconds.toString())
                    Spacer(modifier = Modifier.weight(1f))
                    // The count is the size of the currently loaded list.
                    Text(text = "size: " + state.rooms.size)
                }
            }
        }
    }
}

@Composable
fun UiDevelopRoomItem(room: OnlineProvider.Companion.Room, onClick: (OnlineProvider.Companion.Room) -> Unit) {
    // The card passes its own room to onClick. The caller in the list ignores that argument and
    // uses the room it captured, which is the same object.
    UiImageFrame(image = R.drawable.card, contentColor = LocalAppColors.current.base.onSurface, onClick = { onClick(room) }){
        Column(modifier = Modifier
            .fillMaxWidth()
            .padding(10.dp)
        ) {
            Text(
                text = room.id.toString(),
                style = MaterialTheme.typography.titleLarge,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "player1:          " + room.player1.toString(),
                style = MaterialTheme.typography.bodySmall,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Text(
                text = "player2:          " + room.player2.toString(),
                style = MaterialTheme.typography.bodySmall,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Text(
                text = "mood:              " + room.mood.toString(),
                style = MaterialTheme.typography.bodySmall,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Text(
                text = "mods:              " + room.mods.toString(),
                style = MaterialTheme.typography.bodySmall,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Text(
                text = "rounds1:          " + room.rounds1.toString(),
                style = MaterialTheme.typography.bodySmall,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Text(
                text = "rounds2:          " + room.rounds2.toString(),
                style = MaterialTheme.typography.bodySmall,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // A new SimpleDateFormat is built on each composition of this line, with
            // year.month.day followed by 24-hour hours and minutes in the device's default locale.
            Text(
                text = "date_updated:          " + SimpleDateFormat("yyyy.MM.dd, HH:mm", Locale.getDefault()).format(room.dateUpdated),
                style = MaterialTheme.typography.bodySmall,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Text(
                text = "date_created:          " + SimpleDateFormat("yyyy.MM.dd, HH:mm", Locale.getDefault()).format(room.dateCreated),
                style = MaterialTheme.typography.bodySmall,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

@Composable
private fun UiDialogs(viewModel: DevelopRoomsViewModel) {
    // A null dialog state means no dialog, and the last branch then draws nothing.
    val dialogState by viewModel.dialog.collectAsStateWithLifecycle()

    when (dialogState) {
        is DevelopRoomsViewModel.DialogState.Delete -> {
            val state = dialogState as DevelopRoomsViewModel.DialogState.Delete
            // The id comes from the dialog state set when the card was tapped, so the button
            // deletes that room even if the list reloads while the dialog is open.
            val button = DialogButton(R.drawable.button_delete, onClick = { viewModel.deleteRoom(state.id) })
            // Closing the dialog calls hideDialog, while the delete button calls only deleteRoom.
            // Any change from Delete to Deleting or back to null is left to the view model.
            UiDialog(
                title = "Удалить комнату ${state.id}?",
                onClose = { viewModel.hideDialog() },
                buttons = arrayListOf(button)
            )
        }
        is DevelopRoomsViewModel.DialogState.Deleting -> {
            // While the state is Deleting, the confirmation is replaced by a progress screen with
            // no close action.
            UiProcess(text = "Удаление...")
        }
        null -> {}
    }
}
