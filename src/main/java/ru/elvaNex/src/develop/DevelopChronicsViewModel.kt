/*
 * Loads the developer chronicle list into a state flow, tracks which dialog is open, and sends
 * one-shot toast messages through a shared flow. The UI reads `content`, `dialog` and
 * `uiEventToast`. It calls `loading()` to refresh, the delete methods to change server data, and
 * `saveChronicsToDownloads` to export whatever list is currently loaded. Both delete paths set the
 * dialog to `Deleting` while the request runs. On success they start a fresh load, and they close
 * the dialog whatever the result.
 */
package ru.elvaNex.src.develop

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.BufferedWriter
import java.io.OutputStreamWriter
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

class DevelopChronicsViewModel(
    private val onlineProvider: OnlineProvider
) : ViewModel() {

    sealed interface ContentState {
        data object Loading : ContentState
        data object Error : ContentState
        data class Data(val chronics: List<OnlineProvider.Companion.Chronic>) : ContentState
    }

    sealed interface DialogState {
        data class Delete(val id: Int) : DialogState
        data object DeleteOld : DialogState
        data object Save : DialogState
        data object Deleting : DialogState
    }

    private val _content = MutableStateFlow<ContentState>(ContentState.Loading)
    val content: StateFlow<ContentState> = _content.asStateFlow()

    private val _dialog = MutableStateFlow<DialogState?>(null)
    val dialog: StateFlow<DialogState?> = _dialog.asStateFlow()

    /**
     * With replay 0 and one buffer slot, `tryEmit` never suspends. A message sent while nobody is
     * collecting is dropped, and a later collector never receives it.
     */
    private val _uiEventToast = MutableSharedFlow<String>(
        replay = 0,
        extraBufferCapacity = 1
    )
    val uiEventToast = _uiEventToast.asSharedFlow()

    /**
     * Holds only the newest load, so `loading()` can cancel an older request before it overwrites
     * newer results.
     */
    private var loadingJob: Job? = null

    /**
     * The list starts loading as soon as the view model is created, so `content` leaves `Loading`
     * without any UI call.
     */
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
            // `Loading` is set inside the new job, after the previous job was cancelled. A
            // cancelled job therefore cannot reset it.
            _content.value = ContentState.Loading
            try {
                val chronics = withContext(Dispatchers.IO) {
                    onlineProvider.getAllChronicsDevelop()
                }
                if (chronics != null) {
                    // Negating the id sorts newest first. For example, ids 3, 7, 5 become 7, 5, 3.
                    val sorted = chronics.sortedBy { -it.id }
                    _content.value = ContentState.Data(sorted)
                } else {
                    _content.value = ContentState.Error
                }
            } catch (e: CancellationException) {
                // Не трогаем состояние, просто пробрасываем дальше
                throw e
            } catch (e: Exception) {
                // Any other failure, like a null result, shows `Error`. The user can retry with
                // `loading()`.
                _content.value = ContentState.Error
            }
        }
    }

    /**
     * Sets the dialog to `Deleting` in place of the confirmation dialog. The reload is a separate
     * job, so `hideDialog` runs without waiting for it.
     */
    fun deleteChronic(id: Int) {
        viewModelScope.launch {
            showDialog(DialogState.Deleting)
            val success = withContext(Dispatchers.IO) { onlineProvider.deleteChronic(id) }
            if (success) {
                _uiEventToast.tryEmit("Хроника удалена")
                loading()
            } else {
                _uiEventToast.tryEmit("Ошибка")
            }
            hideDialog()
        }
    }

    /**
     * Same flow as `deleteChronic`, but for the provider's bulk removal of old chronicles.
     */
    fun deleteOld() {
        viewModelScope.launch {
            showDialog(DialogState.Deleting)
            val success = withContext(Dispatchers.IO) { onlineProvider.deleteOldChronics() }
            if (success) {
                _uiEventToast.tryEmit("Старые хроники удалены")
                loading()
            } else {
                _uiEventToast.tryEmit("Ошибка")
            }
            hideDialog()
        }
    }

    /**
     * Runs synchronously on the caller's thread. It exports only a list already in `Data` state,
     * and returns silently while loading or after an error.
     */
    fun saveChronicsToDownloads(context: Context) {
        val currentState = _content.value
        if (currentState !is ContentState.Data) return

        val chronics = currentState.chronics

        val contentResolver = context.contentResolver
        val values = ContentValues().apply {
            // The millisecond timestamp gives each export its own file name, so repeated saves do
            // not collide.
            put(MediaStore.Downloads.DISPLAY_NAME, "chronics_${System.currentTimeMillis()}.txt")
            put(MediaStore.Downloads.MIME_TYPE, "text/plain")
            put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
            put(MediaStore.Downloads.IS_PENDING, 1)
        }

        // MediaStore creates a pending Downloads entry. A null Uri means nothing was created, so
        // there is nothing to clean up.
        val fileUri: Uri? = contentResolver
            .insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)

        if (fileUri == null) {
            _uiEventToast.tryEmit("Ошибка: не удалось создать файл")
            return
        }

        try {
            // A null stream is turned into an exception so the catch block removes the pending
            // entry.
            val outputStream = contentResolver.openOutputStream(fileUri, "w")
                ?: throw IllegalArgumentException("openOutputStream returned null")
            // `use` closes the writer and the underlying stream before the pending flag is
            // cleared, so the file is complete when it becomes visible.
            BufferedWriter(OutputStreamWriter(outputStream, Charsets.UTF_8)).use { writer ->
                for (chronic in chronics) {
                    // Each chronicle becomes seven `key: value` lines followed by a dashed
                    // separator line.
                    writer.write("id: ${chronic.id}");           writer.newLine()
                    writer.write("played: ${chronic.played}");   writer.newLine()
                    writer.write("player1: ${chronic.player1}"); writer.newLine()
                    writer.write("player2: ${chronic.player2}"); writer.newLine()
                    writer.write("mood: ${chronic.mood}");       writer.newLine()
                    writer.write("mods: ${chronic.mods}");       writer.newLine()
                    writer.write("rounds: ${chronic.rounds}");   writer.newLine()
                    writer.write("-----------------");           writer.newLine()
                }
            }
            // Снимаем флаг IS_PENDING — файл становится видимым в "Загрузки"
            val readyValues = ContentValues().apply {
                put(MediaStore.Downloads.IS_PENDING, 0)
            }
            contentResolver.update(fileUri, readyValues, null, null)
            _uiEventToast.tryEmit("Сохранено в Загрузки")
        } catch (e: Throwable) {
            // При ошибке удаляем запись, чтобы не оставить пустой IS_PENDING=1
            contentResolver.delete(fileUri, null, null)
            _uiEventToast.tryEmit("Ошибка сохранения: ${e.message ?: "неизвестно"}")
        }
        // Reached after both success and failure of the write, closing the `Save` dialog.
        hideDialog()
    }
}
