/*
 * Backs a developer screen that lists rooms and lets them be deleted. Rooms come from
 * OnlineProvider on the IO dispatcher into the content flow, and dialog state tracks a delete in
 * progress. An optional countdown loop reloads the list and plays a sound when the rooms change.
 * Toast texts and sound ids go out as one-shot shared-flow events. loading() cancels any earlier
 * load, and stopTimer only clears a flag that the loop polls.
 */
package ru.elvaNex.src.develop

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import ru.elvaNex.src.auxiliary.OnlineProvider
import ru.elvaNex.src.modules.AudioTManager

class DevelopRoomsViewModel(
    private val onlineProvider: OnlineProvider
) : ViewModel() {

    sealed interface ContentState {
        data object Loading : ContentState
        data object Error : ContentState
        data class Data(val rooms: List<OnlineProvider.Companion.Room>) : ContentState
    }

    sealed interface DialogState {
        data object Deleting : DialogState
        data class Delete(val id: Int) : DialogState
    }

    private val _content = MutableStateFlow<ContentState>(ContentState.Loading)
    val content = _content.asStateFlow()

    private val _dialog = MutableStateFlow<DialogState?>(null)
    val dialog = _dialog.asStateFlow()
    fun showDialog(type: DialogState) { _dialog.value = type }
    fun hideDialog() { _dialog.value = null }


    /**
     * Starts at 10, but resetTimer sets it to 16 before each countdown.
     */
    private val _seconds = MutableStateFlow(10)
    val seconds: StateFlow<Int> = _seconds.asStateFlow()
    private var timerJob: Job? = null
    private val _timerOn = MutableStateFlow(false)
    val timerOn: StateFlow<Boolean> = _timerOn.asStateFlow()

    /**
     * With a buffer of one, tryEmit from non-suspending code can hand an event to a slow
     * collector; events arriving while the buffer is full are dropped.
     */
    private val _uiEventToast = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val uiEventToast = _uiEventToast.asSharedFlow()

    private val _eventMusic = MutableSharedFlow<Int>(extraBufferCapacity = 1)
    val eventMusic = _eventMusic.asSharedFlow()


    init {
        loading()
    }

    private var loadingJob: Job? = null

    fun loading() {
        // Cancelling first keeps a slower earlier request from overwriting a newer result.
        loadingJob?.cancel()
        loadingJob = viewModelScope.launch {
            load()
        }
    }

    private suspend fun load() {
        _content.value = ContentState.Loading
        try {
            val response: List<OnlineProvider.Companion.Room>? = withContext(Dispatchers.IO) {
                onlineProvider.getAllRoomsDevelop()
            }
            // Negating the id sorts descending, so ids 3, 7, 5 become 7, 5, 3. A null response
            // becomes Error.
            _content.value = response
                ?.let { ContentState.Data(it.sortedBy { room -> -room.id }) }
                ?: ContentState.Error
        } catch (e: CancellationException) {
            // Rethrown so a cancelled loadingJob or timerJob stops quietly instead of showing
            // Error.
            throw e
        } catch (e: Exception) {
            _content.value = ContentState.Error
        }
    }

    fun resetTimer() {
        // The flag is set before the old job is cancelled, so the new loop's checks pass.
        _timerOn.value = true
        timerJob?.cancel()
        // Local to each call, so the first data after a reset always counts as a change.
        var oldRooms: List<OnlineProvider.Companion.Room>? = null
        timerJob = viewModelScope.launch(Dispatchers.Default) {
            // 16 decrements with a delay after each nonzero value give about 15 seconds before the
            // first load.
            _seconds.value = 16
            while (true) {
                if (!_timerOn.value) return@launch
                _seconds.value -= 1
                if (_seconds.value == 0) {
                    // This load runs inside timerJob, so loading() does not cancel it.
                    load()
                    break
                }
                delay(1000)
            }
            while (true) {
                // Rooms are compared with their two lists emptied and the last two fields zeroed
                (_content.value as? ContentState.Data)
                    ?.rooms
                    ?.map {
                        it.copy(rounds1 = arrayListOf(), rounds2 = arrayListOf(), dateUpdated = 0L, dateCreated = 0L)
                    }
                    ?.let {
                        // On the first pass oldRooms is null, so any loaded list counts as a
                        // change. A non-empty one plays the game timer sound and an empty one is
                        // stored silently.
                        if (it != oldRooms) {
                            if (it.isNotEmpty())
                                _eventMusic.tryEmit(AudioTManager.SOUND_ID_GAME_TIMER)
                            oldRooms = it
                        }
                    }
                // This countdown waits before each decrement, so reloads come about 16 seconds
                // apart.
                _seconds.value = 16
                while (true) {
                    delay(1000)
                    // stopTimer takes effect here within about a second, but a load that is
                    // already running still finishes.
                    if (!_timerOn.value)
                        return@launch
                    _seconds.value -= 1
                    if (_seconds.value == 0)
                        break
                }
                load()
            }
        }
    }

    fun stopTimer() {
        _timerOn.value = false
    }

    fun deleteRoom(id: Int) {
        viewModelScope.launch {
            // The Deleting state is shown while the request runs and is cleared after it returns,
            // whatever the result.
            showDialog(DialogState.Deleting)
            withContext(Dispatchers.IO) {
                onlineProvider.deleteRoom(id)
            }.also {
                if (it) {
                    _uiEventToast.tryEmit("Комната удалена")
                    // Reloads only on success, so after a failure the list stays as it was.
                    loading()
                } else {
                    _uiEventToast.tryEmit("Ошибка")
                }
            }
            hideDialog()
        }
    }
}
