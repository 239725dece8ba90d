/*
 * Shows a developer list of users that can be filtered by text, refreshed by pulling, and acted on
 * per user: delete after a confirmation dialog, or rename. UiDevelopUsersScreen gets a view model
 * from a factory built on the current online provider and passes it to ScreenTemplate's content
 * and dialog slots. UiContent draws the view model's content state and shows its toast events.
 * UiDevelopUserItem draws one user card with an action menu, and UiDialogs draws the view model's
 * dialog state. All lasting state lives in the view model; these composables read its flows and
 * call its methods.
 */
package ru.elvaNex.src.develop

import android.widget.Toast
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.flow.collectLatest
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
import ru.elvaNex.src.ui.theme.LocalOnlineProvider

@Preview(showBackground = true)
@Composable
fun PreviewUiDevelopUsersScreen() {
	// The preview still resolves its view model through LocalOnlineProvider, so what it shows
	// depends on what that local holds in preview mode.
	Box(contentAlignment = Alignment.TopStart) {
		UiDevelopUsersScreen(PaddingValues.Zero)
	}
}

@Composable
fun UiDevelopUsersScreen(paddingValues: PaddingValues) {
	val onlineProvider = LocalOnlineProvider.current
	// Keyed on the provider, so a new factory is built only when the provider instance changes;
	// viewModel() uses the factory only when no instance exists yet in the store.
	val viewModelFactory = remember(onlineProvider) {
		DevelopUsersViewModelFactory(onlineProvider)
	}
	val viewModel = viewModel<DevelopUsersViewModel>(factory = viewModelFactory)

	ScreenTemplate(paddingValues, R.drawable.backgroung_board,
		content = {
			UiContent(viewModel)
		},
		dialogs = {
			UiDialogs(viewModel)
		}
	)
}

@Composable
private fun UiContent(viewModel: DevelopUsersViewModel) {
	// The application context is used, so the long-running toast collector keeps no reference to
	// the activity-level context.
	val context = LocalContext.current.applicationContext

	// Keyed on viewModel, so the collector restarts only for a new instance; each emitted message
	// becomes one short toast.
	LaunchedEffect(viewModel) {
		viewModel.uiEventToast.collectLatest { message ->
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
		}
	}

	// Collection pauses while the lifecycle is below STARTED and resumes with the latest state.
	val content by viewModel.content.collectAsStateWithLifecycle()

	// The state is copied into a local val so the `is` branches can smart-cast it and read
	// `users`.
	when (val screenState = content) {
		is DevelopUsersViewModel.ContentState.Loading -> {
			UiLoading()
		}
		is DevelopUsersViewModel.ContentState.Error -> {
			// Retry goes through the same loading() call as pull-to-refresh.
			UiLoadingError { viewModel.loading() }
		}
		is DevelopUsersViewModel.ContentState.Data -> {
			val stateRefresh = rememberPullToRefreshState()

			Column(
				modifier = Modifier
					.fillMaxSize()
					.padding(horizontal = 8.dp),
				verticalArrangement = Arrangement.Top,
				horizontalAlignment = Alignment.Start
			) {
				// Seeded once from the view model's filter and saved across configuration changes.
				// After that the local text is the source for the field, and each keystroke is
				// pushed to setFilter, so a filter changed elsewhere would not show here.
				var text by rememberSaveable { mutableStateOf(viewModel.filter.value) }
				val focusManager = LocalFocusManager.current

				OutlinedTextField(
					value = text,
					onValueChange = {
						text = it
						viewModel.setFilter(text)
					},
					modifier = Modifier.fillMaxWidth(),
					textStyle = LocalTextStyle.current.copy(color = LocalAppColors.current.base.onBackground),
					keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
					keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
					singleLine = true
				)

				Spacer(modifier = Modifier.height(8.dp))

				// isRefreshing is always false, so the indicator does not stay shown after the
				// gesture; progress is shown only through the content state. weight(1f) gives the
				// list the height left between the field and the count row.
				PullToRefreshBox(
					isRefreshing = false,
					onRefresh = { viewModel.loading() },
					modifier = Modifier.weight(1f),
					state = stateRefresh
				) {
					LazyColumn(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
						// An empty list still emits one blank item, so nothing is drawn for an
						// empty result.
						if (screenState.users.isEmpty()) {
							item {
								// Пусто
							}
						} else {
							// Keys by user id keep each card's remembered state, such as its open
							// menu, with the right user when filtering changes the list;
							// LazyColumn rejects duplicate keys, so ids must be unique.
							items(screenState.users, key = { it.id }) { user ->
								UiDevelopUserItem(viewModel, user)
							}
						}
					}
				}

				Row(
					modifier = Modifier.fillMaxWidth(),
					horizontalArrangement = Arrangement.Start,
					verticalAlignment = Alignment.Top
				) {
					// The weighted spacer pushes the count text to the right edge.
					Spacer(modifier = Modifier.weight(1f))
					Text("size: ${screenState.users.size}")
				}
			}
		}
	}
}

@Composable
fun UiDevelopUserItem(vm: DevelopUsersViewModel, user: OnlineProvider.Companion.User) {
	// Menu visibility is per card and plain remember, so it is not restored after a configuration
	// change.
	var showPopup by remember { mutableStateOf(false) }

	UiImageFrame(
		onClick = { showPopup = true },
		image = R.drawable.card,
		contentColor = LocalAppColors.current.base.onSurface,
	) {
		Box {
			// Placed in the same Box as the card's content, so the menu anchors to the card;
			// focusable = false keeps the popup from taking focus from the window.
			DropdownMenu(
				expanded = showPopup,
				properties = PopupProperties(focusable = false),
				onDismissRequest = { showPopup = false }
			) {
				// Delete does not act at once; it sets the Delete dialog state, which UiDialogs
				// turns into a confirmation.
				DropdownMenuItem(
					text = { Text("Удалить") },
					onClick = {
						vm.showDialog(DevelopUsersViewModel.DialogState.Delete(user))
						showPopup = false
					}
				)
				// Rename passes only the id to the view model, with no dialog in this file.
				DropdownMenuItem(
					text = { Text("Переименовать") },
					onClick = {
						vm.renameUser(user.id)
						showPopup = false
					}
				)
			}

			Column(Modifier.fillMaxWidth().padding(10.dp), Arrangement.Top, Alignment.Start) {

				// Used only by the tournaments line.
				val scrollState = rememberScrollState()

				Text(
					user.nickname,
					style = MaterialTheme.typography.titleLarge,
					overflow = TextOverflow.Ellipsis,
					maxLines = 1
				)
				Spacer(modifier = Modifier.height(8.dp))
				Text(
					"Id:          " + user.id,
					style = MaterialTheme.typography.bodySmall,
					overflow = TextOverflow.Ellipsis,
					maxLines = 1
				)
				Text(
					"Score:    " + user.rating.toString(),
					style = MaterialTheme.typography.bodySmall,
					overflow = TextOverflow.Ellipsis,
					maxLines = 1
				)
				Text(
					"Турнир:   " + user.tournament.toString(),
					style = MaterialTheme.typography.bodySmall,
					overflow = TextOverflow.Ellipsis,
					maxLines = 1
				)
				Text(
					"Турнир прошлый:   " + user.preTournament.toString(),
					style = MaterialTheme.typography.bodySmall,
					overflow = TextOverflow.Ellipsis,
					maxLines = 1
				)
				// With softWrap off, Clip, and a horizontal scroll, the whole list can be swiped
				// into view instead of being cut off with an ellipsis.
				Text(
					"Турниры:   " + user.allTournaments.toString(),
					modifier = Modifier.horizontalScroll(scrollState),
					style = MaterialTheme.typography.bodySmall,
					overflow = TextOverflow.Clip,
					softWrap = false,
					maxLines = 1
				)
			}
		}
	}
}

@Composable
private fun UiDialogs(viewModel: DevelopUsersViewModel) {
	// A null state means no dialog is shown.
	val dialog by viewModel.dialog.collectAsStateWithLifecycle()

	when (val dialogState = dialog) {
		is DevelopUsersViewModel.DialogState.Delete -> {
			// The only button confirms by calling deleteUser with the stored user's id; closing
			// the dialog in any other way calls hideDialog.
			UiDialog(
				onClose = { viewModel.hideDialog() },
				text = "Удалить пользователя ${dialogState.user.nickname}?",
				buttons = arrayListOf(
					DialogButton(image = R.drawable.button_delete, onClick = { viewModel.deleteUser(dialogState.user.id) })
				)
			)
		}
		is DevelopUsersViewModel.DialogState.Deleting -> {
			// While the state is Deleting, the progress view takes the place of the confirmation
			// dialog.
			UiProcess("Удаление...")
		}
		null -> { /* Закрыто */ }
	}
}
