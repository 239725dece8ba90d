/*
 * Holds the screen state for listing and editing online settings records. Construction starts a
 * load, and loading() fetches every record from OnlineProvider on the IO dispatcher, publishing
 * Loading, Data or Error through content. Each mutating method sets a busy dialog state and runs
 * one provider call on IO. It then emits a toast, reloads the list when the call returned true,
 * and finally clears the dialog.
 */
package ru.elvaNex.src.develop

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import java.util.concurrent.CancellationException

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

import ru.elvaNex.src.auxiliary.OnlineProvider

class DevelopDbSettViewModel(
  private val onlineProvider: OnlineProvider
) : ViewModel() {

  /**
   * Loading is the initial value and is set again at the start of every reload.
   */
  sealed interface ContentState {
    data object Loading : ContentState
    data object Error : ContentState
    data class Data(val parameters: List<OnlineProvider.Sett>) : ContentState
  }

  /**
   * Create, Change and Delete are set only from outside through showDialog, the -ing states are
   * set here while a provider call runs, and null means no dialog.
   */
  sealed interface DialogState {
    data object Create : DialogState
    data object Creating : DialogState
    data class Change(val parameter: OnlineProvider.Sett) : DialogState
    data object Updating : DialogState
    data class Delete(val parameter: OnlineProvider.Sett) : DialogState
    data object Deleting : DialogState
  }

  private var loadingJob: Job? = null
  private val _content = MutableStateFlow<ContentState>(ContentState.Loading)
  val content: StateFlow<ContentState> = _content.asStateFlow()

  private val _dialog = MutableStateFlow<DialogState?>(null)
  val dialog: StateFlow<DialogState?> = _dialog.asStateFlow()

  /**
   * With no replay, a toast emitted while nobody collects is lost rather than shown later. The
   * single buffer slot lets tryEmit succeed without suspending, and messages are dropped while
   * that slot is full.
   */
  private val _uiEventToast = MutableSharedFlow<String>(
    replay = 0,
    extraBufferCapacity = 1
  )
  val uiEventToast: SharedFlow<String> = _uiEventToast.asSharedFlow()

  fun showDialog(type: DialogState) {
    _dialog.value = type
  }

  fun hideDialog() {
    _dialog.value = null
  }

  init {
    loading()
  }

  /**
   * Reloads the settings list, cancelling any load still in progress.
   */
  fun loading() {

    // Cancelling the previous job makes its pending withContext throw cancellation, so an older,
    // slower response cannot overwrite the newer result.
    loadingJob?.cancel()

    loadingJob = viewModelScope.launch {

      _content.value = ContentState.Loading

      var list: List<OnlineProvider.Sett>? = null

      try {
        list = withContext(Dispatchers.IO) {
          onlineProvider.getAllSetts()
        }
      } catch (e: CancellationException) {
        throw e
      } catch (e: Exception) {
        _content.value = ContentState.Error
        return@launch
      }

      try {

        if (list != null) {
          _content.value = ContentState.Data(list)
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

  fun delete(id: Int) {

    viewModelScope.launch {

      showDialog(DialogState.Deleting)

      val complete = withContext(Dispatchers.IO) {
        onlineProvider.deleteSett(id)
      }

      if (complete) {

        _uiEventToast.tryEmit("Параметр удален")
        // loading() launches its own coroutine, so hideDialog below runs at once instead of
        // waiting for the reload.
        loading()

      } else {

        _uiEventToast.tryEmit("Ошибка")

      }

      hideDialog()

    }

  }

  fun addSettAdsType() {

    viewModelScope.launch {

      showDialog(DialogState.Creating)

      val complete = withContext(Dispatchers.IO) {
        onlineProvider.addSettAdsType()
      }

      if (complete) {

        _uiEventToast.tryEmit("Параметр добавлен")
        loading()

      } else {

        _uiEventToast.tryEmit("Ошибка")

      }

      hideDialog()

    }

  }

  fun addSettAppMinVers() {

    viewModelScope.launch {

      showDialog(DialogState.Creating)

      val complete = withContext(Dispatchers.IO) {
        onlineProvider.addSettAppMinVers()
      }

      if (complete) {

        _uiEventToast.tryEmit("Параметр добавлен")
        loading()

      } else {

        _uiEventToast.tryEmit("Ошибка")

      }

      hideDialog()

    }

  }

  fun update(sett: OnlineProvider.Sett) {

    viewModelScope.launch {

      showDialog(DialogState.Updating)

      // The provider's Boolean result alone picks the toast and whether the list reloads.
      val complete = withContext(Dispatchers.IO) {
        onlineProvider.updateSett(sett)
      }

      if (complete) {

        _uiEventToast.tryEmit("Параметр добавлен")
        loading()

      } else {

        _uiEventToast.tryEmit("Ошибка")

      }

      hideDialog()

    }

  }

}
