/*
 * Loads the rating leaderboard and exposes it, along with which dialog is open, as StateFlows. On
 * creation and on each loading call, a coroutine gets the user's id from checkRegistration, calls
 * updateUserRating with 0, then fetches and sorts the rating list and publishes it with the user's
 * position. A null id, a false update result, a null list or any thrown exception sets the content
 * to Error. After a successful load, an info dialog may be shown once, gated by a flag in
 * SettingsRepository.
 */
package ru.elvaNex.src.screens.rating

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ru.elvaNex.src.auxiliary.OnlineProvider
import ru.elvaNex.src.auxiliary.OnlineProvider.Companion.User
import ru.elvaNex.src.modules.AudioTManager
import ru.elvaNex.src.modules.SettingsRepository

class RatingViewModel(
    private val onlineProvider: OnlineProvider,
    private val settingsRepo: SettingsRepository,
    private val audioManager: AudioTManager
) : ViewModel() {

    /**
     * Holds the running load so that a new loading call cancels it first, leaving only one load
     * writing to _content.
     */
    private var loadingJob: Job? = null

    sealed interface ContentState {
        /**
         * indexUser is the current user's position in users, or -1 when their id is not in the
         * list.
         */
        data class Data(val indexUser: Int, val users: List<User> = emptyList()) : ContentState
        data object Error : ContentState
        data object Loading : ContentState
    }

    sealed interface DialogState {
        data object Info : DialogState
    }

    private val _content = MutableStateFlow<ContentState>(ContentState.Loading)
    val content: StateFlow<ContentState> = _content.asStateFlow()

    /**
     * Null means no dialog is shown.
     */
    private val _dialog = MutableStateFlow<DialogState?>(null)
    val dialog: StateFlow<DialogState?> = _dialog.asStateFlow()

    init {
        loading()
    }

    fun showDialog(type: DialogState, soundEffect: Boolean = false) {
        if (soundEffect) audioManager.playEffect(AudioTManager.SOUND_ID_DIALOG_SHOW)
        _dialog.value = type
    }

    fun hideDialog(soundEffect: Boolean = false) {
        if (soundEffect) audioManager.playEffect(AudioTManager.SOUND_ID_DIALOG_CLOSE)
        _dialog.value = null
    }

    fun loading() {
        loadingJob?.cancel()
        loadingJob = viewModelScope.launch {
            _content.value = ContentState.Loading
            try {
                val userId = withContext(Dispatchers.IO) { onlineProvider.checkRegistration() } ?: run {
                    _content.value = ContentState.Error
                    return@launch
                }
                // The load stops with Error unless this update returns true, so the list is
                // fetched only after it succeeds.
                if (!withContext(Dispatchers.IO) { onlineProvider.updateUserRating(userId, 0) }) {
                    _content.value = ContentState.Error
                    return@launch
                }
                val users = withContext(Dispatchers.IO) {
                    // Negating rating sorts from highest to lowest: ratings 5, 9, 7 become 9, 7,
                    // 5.
                    onlineProvider.getRating()?.sortedWith(compareBy { -it.rating })?.toMutableList()
                } ?: run {
                    _content.value = ContentState.Error
                    return@launch
                }
                val indexUser = users.indexOfFirst { it.id == userId }
                _content.value = ContentState.Data(indexUser, users)
                // The dialog shows only while the stored flag is true; clearing it afterwards
                // keeps it from showing again.
                if (!settingsRepo.ratingInfo.first()) return@launch
                delay(300)
                showDialog(DialogState.Info, true)
                settingsRepo.setRatingInfo(false)
            }
            catch (ex: CancellationException) { throw ex }
            catch (_: Exception) { _content.value = ContentState.Error }
        }
    }

}
