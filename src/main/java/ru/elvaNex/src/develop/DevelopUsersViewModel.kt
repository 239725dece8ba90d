/*
 * Keeps a developer screen's list of users from OnlineProvider and exposes it through state flows
 * for content, an optional dialog and a nickname filter, plus a stream of one-off toast messages.
 * A load runs on creation and again after each successful delete or rename, and it cancels any
 * earlier load still running. Delete and rename both show the Deleting dialog during the IO call,
 * emit a toast, then clear the dialog. The filter is read only when a load runs, so setFilter
 * alone does not refresh the list; loading must be called after it.
 */
package ru.elvaNex.src.develop

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import java.util.concurrent.CancellationException
import ru.elvaNex.src.auxiliary.OnlineProvider
import ru.elvaNex.src.modules.randomNickname

class DevelopUsersViewModel(

    private val onlineProvider: OnlineProvider,

) : ViewModel() {

    sealed interface DialogState {

        data class Delete(val user: OnlineProvider.Companion.User) : DialogState

        data object Deleting : DialogState

    }

    sealed interface ContentState {

        data object Loading : ContentState

        data object Error : ContentState

        data class Data(val users: List<OnlineProvider.Companion.User>) : ContentState

    }

    /**
     * Holds the running load so that a new call cancels it, which stops an older, slower response
     * from overwriting newer data.
     */
    private var loadingJob: Job? = null


    private val _content = MutableStateFlow<ContentState>(ContentState.Loading)

    val content: StateFlow<ContentState> = _content.asStateFlow()

    private val _dialog = MutableStateFlow<DialogState?>(null)

    val dialog: StateFlow<DialogState?> = _dialog.asStateFlow()

    private val _filter = MutableStateFlow<String>("")

    val filter = _filter.asStateFlow()

    /**
     * With a buffer of one, tryEmit succeeds while a collector is busy; a second message before
     * the first is consumed is dropped, and with no collector at all messages are not kept.
     */
    private val _uiEventToast = MutableSharedFlow<String>(extraBufferCapacity = 1)

    val uiEventToast: SharedFlow<String> = _uiEventToast.asSharedFlow()


    init {

        loading()

    }


    fun showDialog(type: DialogState) {

        _dialog.value = type

    }

    fun hideDialog() {

        _dialog.value = null

    }

    fun loading() {

        loadingJob?.cancel()
        loadingJob = viewModelScope.launch {

            _content.value = ContentState.Loading

            try {

                val list = withContext(Dispatchers.IO) {

                    // A case-sensitive substring match on nickname, where an empty filter keeps
                    // every user; a null from the provider stays null and becomes Error.
                    onlineProvider.getAllUsersDevelop()?.filter { _filter.value.isEmpty() || it.nickname.contains(_filter.value) }

                }

                if (list != null) {

                    // Sorting on the negated id gives descending order, so ids 3, 7 and 5 come out
                    // as 7, 5 and 3.
                    _content.value = ContentState.Data(list.sortedBy { -it.id })

                } else {

                    _content.value = ContentState.Error

                }

            } catch (e: CancellationException) {

                throw e

            } catch (e: Exception) {

                _content.value = ContentState.Error

            }

        }

    }

    fun deleteUser(id: Int) {

        viewModelScope.launch {

            showDialog(DialogState.Deleting)

            val success = withContext(Dispatchers.IO) {

                onlineProvider.deleteUser(id)

            }

            if (success) {

                _uiEventToast.tryEmit("Пользователь удален")
                loading()

            } else {

                _uiEventToast.tryEmit("Ошибка")

            }

            hideDialog()

        }

    }

    fun renameUser(id: Int) {

        viewModelScope.launch {

            // Rename reuses the Deleting state as its busy indicator.
            showDialog(DialogState.Deleting)

            val result = withContext(Dispatchers.IO) {

                onlineProvider.changeNickname(id, randomNickname())

            }

            // Any result other than Success is reported with the generic error toast.
            if (result is OnlineProvider.ChangeNicknameResult.Success) {

                _uiEventToast.tryEmit("Пользователь переименован")
                loading()

            } else {

                _uiEventToast.tryEmit("Ошибка")

            }

            hideDialog()

        }

    }

    fun setFilter(text: String) {

        _filter.value = text

    }

}
