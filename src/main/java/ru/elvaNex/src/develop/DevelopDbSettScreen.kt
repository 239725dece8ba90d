/*
 * Developer screen that lists setting parameters from a view model built around the current online
 * provider, and lets the user create, edit or delete them. The view model exposes two separate
 * states: `content` drives the loading, error and list views, and `dialog` drives which dialog is
 * shown on top. Taps in the list or on the bottom button only call `showDialog` with a
 * `DialogState`. `UiDialogs` then renders that state and forwards confirmations to `delete`,
 * `update` or the `addSett…` methods. Messages from `uiEventToast` are shown as toasts for as long
 * as the content is composed.
 */
package ru.elvaNex.src.develop

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import ru.elvaNex.src.develop.DevelopDbSettViewModel.ContentState
import ru.elvaNex.src.develop.DevelopDbSettViewModel.DialogState
import ru.elvaNex.src.modules.DialogButton
import ru.elvaNex.src.modules.UiDialog
import ru.elvaNex.src.modules.UiDialogEditText
import ru.elvaNex.src.modules.UiImageFrame
import ru.elvaNex.src.screens.ScreenTemplate
import ru.elvaNex.src.screens.UiLoading
import ru.elvaNex.src.screens.UiLoadingError
import ru.elvaNex.src.screens.UiProcess
import ru.elvaNex.src.ui.theme.LocalAppColors
import ru.elvaNex.src.ui.theme.LocalOnlineProvider

@Composable
fun UiDevelopDbSettScreen(
    paddingValues: PaddingValues
){
    val onlineProvider = LocalOnlineProvider.current
    // The factory is remembered per provider instance, so a new factory is built only when
    // `LocalOnlineProvider` changes. `viewModel()` returns any instance already in the store, so
    // the factory is used only when the model is first created.
    val factory = remember(onlineProvider) {
        DevelopDbSettViewModelFactory(onlineProvider = onlineProvider)
    }
    // The same model instance is passed to both the content and the dialogs, so a `showDialog`
    // call from a list row is seen by `UiDialogs`.
    val model = viewModel<DevelopDbSettViewModel>(factory = factory)

    ScreenTemplate(
        paddingValues = paddingValues,
        background = R.drawable.backgroung_board,
        content = {
            UiContent(model = model)
        },
        dialogs = {
            UiDialogs(model = model)
        }
    )
}

@Composable
private fun UiContent(
    model: DevelopDbSettViewModel
){
    val applicationContext = LocalContext.current.applicationContext

    // Show every message coming from the view model as a toast
    LaunchedEffect(model) {
        // Keying the effect on `model` restarts collection only if the model instance changes. The
        // collection is cancelled when `UiContent` leaves the composition.
        model.uiEventToast.collectLatest { message ->
            Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
        }
    }

    // `collectAsStateWithLifecycle` stops collecting while the lifecycle is below STARTED and
    // resumes on return, so the screen shows the latest state again.
    val content = model.content.collectAsStateWithLifecycle().value
    when(content) {
        ContentState.Loading -> UiLoading()
        // Retry and pull-to-refresh both call `model.loading()`, so any reload goes through the
        // same path.
        ContentState.Error -> UiLoadingError(onClick = { model.loading() })
        is ContentState.Data -> {
            val pullState = rememberPullToRefreshState()

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 8.dp)
            ) {

                // `isRefreshing` is fixed at false, so the refresh indicator is never held open
                // here. A pull only triggers `model.loading()`.
                PullToRefreshBox(
                    isRefreshing = false,
                    onRefresh = { model.loading() },
                    modifier = Modifier
                        .fillMaxSize()
                        .weight(1f),
                    state = pullState
                ) {
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize(),
                        verticalArrangement =
                            Arrangement.spacedBy(8.dp)
                    ) {
                        // With no parameters, a single empty item is emitted instead of rows.
                        if (content.parameters.isEmpty()) item { }
                        else {
                            val data = content.parameters
                            items(
                                count = data.size,
                                key = { data[it].id }
                            ) {
                                // `sett` is captured by both click lambdas, so the dialog carries
                                // the exact parameter of the tapped row.
                                val sett = data[it]
                                UiItem(
                                    item = sett,
                                    onDeleteClick = { model.showDialog(DialogState.Delete(sett)) },
                                    onChangeClick = { model.showDialog(DialogState.Change(sett)) }
                                )
                            }
                        }
                    }
                }

                Button(
                    onClick = { model.showDialog(DialogState.Create) },
                    modifier = Modifier.fillMaxWidth()
                ) {

                }
            }
        }
    }
}

@Composable
fun UiItem(
    item: OnlineProvider.Sett,
    onDeleteClick: () -> Unit,
    onChangeClick: () -> Unit
) {
    UiImageFrame(
        image = R.drawable.card,
        contentColor = LocalAppColors.current.base.onSurface
    ) {
        Row (
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = item.key + " " + "---" + " " + item.value,
                modifier = Modifier
                    .weight(1f),
                style = MaterialTheme.typography.titleLarge,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1
            )
            IconButton(onClick = { onChangeClick() }) { }
            IconButton(onClick = { onDeleteClick() }) { }
        }
    }
}

@Composable
private fun UiDialogs(
    model: DevelopDbSettViewModel
){
    val localContext = LocalContext.current
    // A null state means no dialog is open.
    val dialog = model.dialog.collectAsStateWithLifecycle().value
    when(dialog) {
        is DialogState.Delete -> {
            UiDialog(
                onClose = { model.hideDialog() },
                buttons = arrayListOf(
                    DialogButton(
                        image = R.drawable.button_delete,
                        onClick = { model.delete(id = dialog.parameter.id) })
                ),
                text = "Удалить параметр" + " " + dialog.parameter.key + "?"
            )
        }

        DialogState.Create -> {
            UiDialog(
                onClose = model::hideDialog,
                content = {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Each of these buttons calls a separate model method that adds one
                        // specific setting. Neither takes any input from the user.
                        Button(
                            onClick = {model.addSettAdsType()},
                            modifier = Modifier
                                .fillMaxWidth()
                        ) {

                        }
                        Button(
                            onClick = {model.addSettAppMinVers()},
                            modifier = Modifier
                                .fillMaxWidth()
                        ) {

                        }
                    }
                }
            )
        }

        is DialogState.Change -> {
            UiDialogEditText(
                title = "Обновить" + " " + dialog.parameter.key,
                curValue = dialog.parameter.value,
                onClose = model::hideDialog,
                onClick = {text ->
                    if (text.isNotEmpty()) {
                        model.update(dialog.parameter.copy(value = text))
                    }
                    else Toast.makeText(localContext, "Неверные данные", Toast.LENGTH_SHORT).show()
                },
            )
        }

        // The three in-progress states render `UiProcess` with matching text instead of an
        // interactive dialog.
        DialogState.Deleting -> UiProcess(text = "Удаление...")
        DialogState.Updating -> UiProcess(text = "Обновление...")
        DialogState.Creating -> UiProcess(text = "Создание...")
        // Nothing is drawn for null, so only the content layer is visible.
        null -> { }
    }
}
