/*
 * Holds the screen state for listing, creating and deleting tables through OnlineProvider.
 * loading() fetches the table list on the IO dispatcher and publishes Loading, then Data or Error,
 * into content. deleteTable and createTable show a progress dialog, run the provider call and emit
 * a toast message. On success they also reload the list, and in both cases they then clear the
 * dialog. The dialog flow carries both the progress states and the confirmation states Create and
 * Delete, which the view sets through showDialog, and init starts the first load.
 */
package ru.elvaNex.src.develop

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.elvaNex.src.auxiliary.OnlineProvider

class DevelopTablesViewModel(private val onlineProvider: OnlineProvider) : ViewModel() {
    /**
     * Kept so each new loading() call cancels the previous fetch, leaving only the latest request
     * to write into content.
     */
    private var loadingJob: Job? = null

    private val _content: MutableStateFlow<ContentState> = MutableStateFlow(ContentState.Loading)
    val content: StateFlow<ContentState> = _content.asStateFlow()

    private val _dialog: MutableStateFlow<DialogState?> = MutableStateFlow(null)
    val dialog: StateFlow<DialogState?> = _dialog.asStateFlow()

    /**
     * Replay is 0, so messages emitted while nobody collects are lost. The one-slot buffer lets
     * tryEmit hand a message to a slow collector without suspending; a second message arriving
     * while the slot is full is dropped.
     */
    private val _uiEventToast = MutableSharedFlow<String>(
        replay = 0,
        extraBufferCapacity = 1,
    )
    val uiEventToast: SharedFlow<String> = _uiEventToast.asSharedFlow()

    // Runs after all flows are initialized
    init { loading() }

    fun showDialog(type: DialogState) { _dialog.value = type }
    fun hideDialog() { _dialog.value = null  }

    fun loading() {
        loadingJob?.cancel()

        loadingJob = viewModelScope.launch {
            _content.value = ContentState.Loading

            try {
                val result = withContext(Dispatchers.IO) { onlineProvider.getAllTables() }

                // A null list from getAllTables is shown the same way as a thrown exception, as
                // Error.
                _content.value = if (result != null) { ContentState.Data(result) } else { ContentState.Error }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                _content.value = ContentState.Error
            }
        }
    }

    fun deleteTable(name: String) {
        viewModelScope.launch {
            showDialog(DialogState.Deleting)

            val result = withContext(Dispatchers.IO) { onlineProvider.deleteTable(name) }

            if (result) {
                _uiEventToast.tryEmit("Таблица удалена")
                // loading() launches its own job, so hideDialog below runs at once without waiting
                // for the reload.
                loading()
            } else { _uiEventToast.tryEmit("Ошибка") }

            hideDialog()
        }
    }

    fun createTable(type: TableTypes) {
        viewModelScope.launch {
            showDialog(DialogState.Creating)

            val result = withContext(Dispatchers.IO) {
                // The when is exhaustive over the sealed TableTypes, so adding a type needs a new
                // branch here.
                when (type) {
                    TableTypes.Users -> onlineProvider.createTableUsers()
                    TableTypes.Rooms -> onlineProvider.createTableRooms()
                    TableTypes.Chronics -> onlineProvider.createTableChronics()
                    TableTypes.Settings -> onlineProvider.createTableSettings()
                }
            }

            if (result) {
                _uiEventToast.tryEmit("Таблица создана")
                loading()
            } else { _uiEventToast.tryEmit("Ошибка") }

            hideDialog()
        }
    }

    sealed interface DialogState {
        data object Deleting : DialogState
        data object Creating : DialogState
        data object Create : DialogState

        data class Delete(val name: String) : DialogState
    }

    sealed interface ContentState {
        data class Data(val tables: List<String>) : ContentState

        data object Error : ContentState
        data object Loading : ContentState
    }

    sealed interface TableTypes {
        data object Users : TableTypes
        data object Rooms : TableTypes
        data object Chronics : TableTypes
        data object Settings : TableTypes
    }
}
