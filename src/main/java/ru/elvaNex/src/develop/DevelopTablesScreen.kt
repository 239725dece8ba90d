/*
 * Shows a developer screen that lists table names and lets the user create or delete tables.
 * UiDevelopTablesScreen gets a view model through a factory built from the current online
 * provider. It passes two slots to ScreenTemplate: the content, which follows the model's content
 * state, and the dialog layer, which follows its dialog state. Clicks never change the UI
 * directly. They call model methods such as showDialog, createTable, deleteTable and loading, and
 * the screen redraws from the state flows the model then emits. Toast texts arrive on a separate
 * event flow that is collected once per model.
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
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.flow.collectLatest
import ru.elvaNex.src.R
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
fun UiDevelopTablesScreen(paddingValues: PaddingValues) {
    // Dependencies
    val provider = LocalOnlineProvider.current
    // The factory is remembered per provider, so recomposition reuses it. viewModel returns the
    // instance already held by the current owner, so the factory only matters when that instance
    // is first created.
    val modelFactory = remember(provider) { DevelopTablesViewModelFactory(provider) }
    val model: DevelopTablesViewModel = viewModel(factory = modelFactory)

    // UI
    ScreenTemplate(
        paddingValues,
        R.drawable.backgroung_board,
        { UiContent(model) },
        { UiDialogs(model) }
    )
}

////////////////////////////////////////////////////////////////
// CONTENT
////////////////////////////////////////////////////////////////

@Composable
private fun UiContent(model: DevelopTablesViewModel) {
    // Toast
    val applicationContext = LocalContext.current.applicationContext
    // Keying on the model means collection starts once and restarts only if the model instance
    // changes, not on every recomposition. The application context is used for the toasts, so they
    // don't hold the activity context.
    LaunchedEffect(model) {
        model.uiEventToast.collectLatest { text ->
            Toast.makeText(applicationContext, text, Toast.LENGTH_SHORT).show()
        }
    }

    // Основной контент
    val contentState = model.content.collectAsStateWithLifecycle().value
    // Each content state maps to one view. Error shows a retry view whose action calls loading(),
    // the same call that pull-to-refresh uses.
    when (contentState) {
        is DevelopTablesViewModel.ContentState.Loading -> UiLoading()
        is DevelopTablesViewModel.ContentState.Error -> UiLoadingError { model.loading() }
        is DevelopTablesViewModel.ContentState.Data -> {
            // The pull state is remembered inside the Data branch, so it is created again each
            // time the content returns to Data from another state.
            val pullState = rememberPullToRefreshState()
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // isRefreshing is fixed at false, so the box does not keep its indicator visible
                // after a pull; a pull only calls model.loading(). weight(1f) gives the list all
                // the height left above the create button.
                PullToRefreshBox(
                    isRefreshing = false,
                    onRefresh = { model.loading() },
                    modifier = Modifier.fillMaxSize().weight(1f),
                    state = pullState
                ) {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // With no tables, the list holds a single text item instead of being
                        // empty. The pull gesture still sits around it.
                        if (contentState.tables.isEmpty()) {
                            item {
                                Text(
                                    text = "Отсутствуют таблицы",
                                    style = MaterialTheme.typography.titleMedium
                                )
                            }
                        } else {
                            // The table name itself is the item key, so names must be unique in
                            // the list, because Compose lazy lists reject duplicate keys. The
                            // delete icon only opens a confirmation dialog carrying that name;
                            // nothing is deleted yet.
                            items(contentState.tables, key = { it }) { table ->
                                UiDevelopTableItem(table) { name ->
                                    model.showDialog(DevelopTablesViewModel.DialogState.Delete(name))
                                }
                            }
                        }
                    }
                }
                // Кнопка добавления таблицы
                Button(
                    onClick = { model.showDialog(DevelopTablesViewModel.DialogState.Create) },
                    modifier = Modifier.fillMaxWidth(),
                    content = { Text(text = "Создать таблицу") }
                )
            }
        }
    }
}

/**
 * Draws one table row on a card background. The name takes the remaining width and is cut to one
 * ellipsized line, so a long name never pushes the delete icon out of the row. Clicking the icon
 * passes the same name back to the caller.
 */
@Composable
fun UiDevelopTableItem(name: String, onDeleteClick: (String) -> Unit) {
    UiImageFrame(image = R.drawable.card, contentColor = LocalAppColors.current.base.onSurface) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = name,
                modifier = Modifier.weight(1f),
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
                style = MaterialTheme.typography.titleLarge
            )
            IconButton(
                onClick = { onDeleteClick(name) },
                content = {
                    Icon(
                        painter = painterResource(R.drawable.button_delete),
                        contentDescription = "delete"
                    )
                }
            )
        }
    }
}

////////////////////////////////////////////////////////////////
// DIALOGS
////////////////////////////////////////////////////////////////

@Composable
private fun UiDialogs(model: DevelopTablesViewModel) {
    // A null dialog state means no dialog. Every other state draws either a dialog or a progress
    // view on top of the content.
    val dialogState = model.dialog.collectAsStateWithLifecycle().value
    when (dialogState) {
        is DevelopTablesViewModel.DialogState.Delete -> {
            // The button deletes the table named in the captured Delete state. The dialog is not
            // closed here, so what shows next depends on the dialog state the model sets, for
            // example Deleting.
            val button = DialogButton(
                image = R.drawable.button_delete,
                onClick = { model.deleteTable(dialogState.name) }
            )
            UiDialog(
                title = "Удалить таблицу ${dialogState.name}?",
                onClose = { model.hideDialog() },
                buttons = arrayListOf(button)
            )
        }
        is DevelopTablesViewModel.DialogState.Create -> {
            // The create dialog offers one button per TableTypes value, and each button calls
            // createTable with its type. Closing goes through a reference to hideDialog, which is
            // the same call the delete dialog uses in its lambda.
            UiDialog(
                onClose = model::hideDialog,
                content = {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Button(
                            onClick = { model.createTable(DevelopTablesViewModel.TableTypes.Users) },
                            modifier = Modifier.fillMaxWidth(),
                            content = { Text(text = "Users") }
                        )
                        Button(
                            onClick = { model.createTable(DevelopTablesViewModel.TableTypes.Rooms) },
                            modifier = Modifier.fillMaxWidth(),
                            content = { Text(text = "Rooms") }
                        )
                        Button(
                            onClick = { model.createTable(DevelopTablesViewModel.TableTypes.Settings) },
                            modifier = Modifier.fillMaxWidth(),
                            content = { Text(text = "Settings") }
                        )
                        Button(
                            onClick = { model.createTable(DevelopTablesViewModel.TableTypes.Chronics) },
                            modifier = Modifier.fillMaxWidth(),
                            content = { Text(text = "Chronics") }
                        )
                    }
                }
            )
        }
        is DevelopTablesViewModel.DialogState.Deleting -> UiProcess("Удаление...")
        is DevelopTablesViewModel.DialogState.Creating -> UiProcess("Создание...")
        // The null state draws nothing, which keeps the when exhaustive over the nullable dialog
        // state.
        null -> {}
    }
}
