/*
 * Builds a developer screen that lists chronic records, with pull-to-refresh, deletion of one
 * record, bulk deletion of old records and export to downloads. The screen gets a
 * DevelopChronicsViewModel from a factory bound to the current LocalOnlineProvider and passes
 * ScreenTemplate one lambda for the content and one for the dialogs. The content follows
 * model.content (loading, error or data) and shows each message from model.uiEventToast as a
 * toast, while the dialogs follow model.dialog. Item taps and the two bottom buttons only call
 * showDialog; confirming a dialog calls the matching model action, and closing it calls
 * hideDialog.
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.flow.collectLatest
import ru.elvaNex.src.R
import ru.elvaNex.src.auxiliary.OnlineProvider
import ru.elvaNex.src.develop.DevelopChronicsViewModel.ContentState
import ru.elvaNex.src.develop.DevelopChronicsViewModel.DialogState
import ru.elvaNex.src.modules.DialogButton
import ru.elvaNex.src.modules.UiDialog
import ru.elvaNex.src.modules.UiImageFrame
import ru.elvaNex.src.screens.ScreenTemplate
import ru.elvaNex.src.screens.UiLoading
import ru.elvaNex.src.screens.UiLoadingError
import ru.elvaNex.src.screens.UiProcess
import ru.elvaNex.src.ui.theme.LocalAppColors
import ru.elvaNex.src.ui.theme.LocalOnlineProvider

@Composable
fun UiDevelopChronicsScreen(paddingValues: PaddingValues) {

    val onlineProvider = LocalOnlineProvider.current
    // The factory is remembered per provider so recomposition does not rebuild it; viewModel uses
    // it only when no model exists yet for the current store owner.
    val factory = remember(onlineProvider) { DevelopChronicsViewModelFactory(onlineProvider) }
    val model: DevelopChronicsViewModel = viewModel(factory = factory)

    ScreenTemplate(
        paddingValues = paddingValues,
        background = R.drawable.backgroung_board,
        content = { UiContent(model) },
        dialogs = { UiDialogs(model) }
    )
}

@Composable
private fun UiContent(model: DevelopChronicsViewModel) {
    val context = LocalContext.current.applicationContext
    // Keyed on the model, so collection starts once and restarts only if a different model
    // instance arrives; the toast uses the application context captured above.
    LaunchedEffect(model) {
        model.uiEventToast.collectLatest { message ->
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    val content by model.content.collectAsStateWithLifecycle()
    when (content) {
        is ContentState.Loading -> UiLoading()
        is ContentState.Error -> UiLoadingError { model.loading() }
        is ContentState.Data -> {
            // content is a delegated property, so Kotlin cannot smart-cast it inside the when
            // branch and an explicit cast is needed; the same applies to dialog further down.
            val data = content as ContentState.Data
            // Total play count over all records, for example played values 3 and 5 give 8; an
            // empty list gives 0.
            val played = data.chronics.sumOf { it.played }

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                val state = rememberPullToRefreshState()
                // isRefreshing is fixed to false, so this box never holds the indicator in its
                // refreshing state; a pull just calls loading. weight(1f) gives the list all
                // height left over by the bottom row.
                PullToRefreshBox(
                    isRefreshing = false,
                    onRefresh = { model.loading() },
                    state = state,
                    modifier = Modifier.weight(1f)
                ) {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // An empty list still renders one plain text item, so the pull-to-refresh
                        // area keeps its content.
                        if (data.chronics.isEmpty()) {
                            item { Text("Нет хроник") }
                        } else {
                            // The key joins player1 and id, for example "a_7", so records sharing
                            // an id but differing in player1 still get distinct keys; LazyColumn
                            // throws on duplicate keys.
                            items(
                                items = data.chronics,
                                key = { it.player1 + "_" + it.id }
                            ) { chronic ->
                                UiDevelopChronicItem(chronic) {
                                    // The chronic passed back by the item callback is ignored; the
                                    // id comes from the captured chronic of this row.
                                    model.showDialog(DialogState.Delete(chronic.id))
                                }
                            }
                        }
                    }
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Both buttons only open a confirmation dialog; the actual delete or save runs
                    // from UiDialogs.
                    IconButton(onClick = {
                        model.showDialog(DialogState.DeleteOld)
                    }) { Text("х") }
                    IconButton(onClick = {
                        model.showDialog(DialogState.Save)
                    }) { Text("s") }
                    // The flexible spacer pushes the two counters to the end of the row.
                    Spacer(Modifier.weight(1f))
                    Text("played: $played")
                    Text("size: ${data.chronics.size}")
                }
            }
        }
    }
}

/**
 * Draws one record as a clickable card showing its id and fields; a tap hands the same chronic
 * back through onClick.
 */
@Composable
private fun UiDevelopChronicItem(
    chronic: OnlineProvider.Companion.Chronic,
    onClick: (OnlineProvider.Companion.Chronic) -> Unit
) {
    UiImageFrame(
        image = R.drawable.card,
        contentColor = LocalAppColors.current.base.onSurface,
        onClick = { onClick(chronic) }
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Every line is limited to one line with an ellipsis, so long values do not change the
            // card height.
            Text(
                text = chronic.id.toString(),
                style = MaterialTheme.typography.titleLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(8.dp))
            // The spaces inside the labels are part of the displayed text and roughly line up the
            // values.
            Text(
                text = "played:           ${chronic.played}",
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = "player1:          ${chronic.player1}",
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = "player2:          ${chronic.player2}",
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = "mood:              ${chronic.mood}",
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = "mods:              ${chronic.mods}",
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = "rounds:           ${chronic.rounds}",
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

@Composable
private fun UiDialogs(model: DevelopChronicsViewModel) {
    // Unlike the toast collector, this keeps the local context as given and passes it to
    // saveChronicsToDownloads.
    val context = LocalContext.current
    val dialog by model.dialog.collectAsStateWithLifecycle()
    // Each confirming state draws a UiDialog with a single action button, and every onClose goes
    // through hideDialog.
    when (dialog) {
        is DialogState.Delete -> {
            UiDialog(
                buttons = arrayListOf(
                    DialogButton(R.drawable.button_delete) {
                        // The id is read from the current dialog state when the button is pressed,
                        // not from the list.
                        model.deleteChronic((dialog as DialogState.Delete).id)
                    }
                ),
                text = "Удалить хронику ${(dialog as DialogState.Delete).id}?",
                onClose = { model.hideDialog() }
            )
        }
        is DialogState.DeleteOld -> {
            // The count of 100 appears only in the dialog text; how many records deleteOld keeps
            // is decided inside the model.
            UiDialog(
                buttons = arrayListOf(
                    DialogButton(R.drawable.button_delete) {
                        model.deleteOld()
                    }
                ),
                text = "Удалить старые хроники? (Останется - 100)",
                onClose = { model.hideDialog() }
            )
        }
        is DialogState.Save -> {
            UiDialog(
                buttons = arrayListOf(
                    DialogButton(R.drawable.button_save) {
                        // The confirm button starts the export; the outcome is left to the model.
                        model.saveChronicsToDownloads(context)
                    }
                ),
                text = "Сохранить хроники во внешней памяти?",
                onClose = { model.hideDialog() }
            )
        }
        is DialogState.Deleting -> {
            // Deleting shows a progress view with no buttons or onClose, so it cannot be dismissed
            // here and stays until model.dialog changes.
            UiProcess("Удаление...")
        }
        // No dialog is shown
        null -> {}
    }
}
