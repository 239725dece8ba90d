/*
 * Drives the tournament screen: on creation and on each loading() call it checks the user's
 * registration, updates their rating, then fetches the tournament table and best players in
 * parallel, publishing Loading, Error or Data through content. Dialog visibility is kept
 * separately in dialog, set by showDialog and cleared by hideDialog, each optionally playing a
 * sound. A null or false result or an exception ends in Error, and a new loading() cancels the
 * previous run.
 */
package ru.elvaNex.src.screens.tournament

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.elvaNex.src.auxiliary.OnlineProvider
import ru.elvaNex.src.modules.AudioTManager
import ru.elvaNex.src.modules.SettingsRepository

class TournamentViewModel(
    private val onlineProvider: OnlineProvider,
    private val settingsRepo: SettingsRepository,
    private val audioManager: AudioTManager,
): ViewModel() {
    sealed interface DialogState {
        data object Info: DialogState
        data object InfoWinners: DialogState
    }
    sealed interface ContentState {
        data class Data(val indexUser: Int, val users: List<OnlineProvider.Companion.User>, val bestUsers: List<OnlineProvider.Companion.User>): ContentState
        data object Loading: ContentState
        data object Error: ContentState
    }

    /**
     * Held so that a repeat call to loading() can cancel the run still in flight before starting a
     * new one.
     */
    private var loadingJob: Job? = null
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
        if(soundEffect) audioManager.playEffect(AudioTManager.SOUND_ID_DIALOG_SHOW)
        _dialog.value = type
    }

    fun hideDialog(soundEffect: Boolean = false) {
        if(soundEffect) audioManager.playEffect(AudioTManager.SOUND_ID_DIALOG_CLOSE)
        _dialog.value = null
    }

    fun loading() {
        loadingJob?.cancel()
        loadingJob = viewModelScope.launch {
            _content.value = ContentState.Loading
            try {
                // Network calls run on the IO dispatcher; a null id ends the run in Error before
                // any other call is made.
                val userId = withContext(Dispatchers.IO) { onlineProvider.checkRegistration() }
                if (userId == null) {
                    _content.value = ContentState.Error
                    return@launch
                }
                val ratingUpdated = withContext(Dispatchers.IO) { onlineProvider.updateUserRating(userId, 0) }
                if (!ratingUpdated) {
                    _content.value = ContentState.Error
                    return@launch
                }
                val (best, tournament) = withContext(Dispatchers.IO) {
                    val bestDeferred = async { onlineProvider.getTournamentBestPlayers() }
                    // Sorting by the negated score puts higher scores first, e.g. 5, 9, 2 becomes
                    // 9, 5, 2; a null list stays null and is caught by the check below.
                    val tournamentDeferred = async { onlineProvider.getTournament()?.sortedWith(compareBy { -it.tournament })?.toMutableList() }
                    bestDeferred.await() to tournamentDeferred.await()
                }
                if ((tournament == null) || (best == null)) {
                    _content.value = ContentState.Error
                    return@launch
                }
                // Is -1 when the user's id is not in the table.
                val indexUser = tournament.indexOfFirst { it.id == userId }
                _content.value = ContentState.Data(indexUser, tournament, best)
                // The info dialog is shown only until it has been seen once
                if (settingsRepo.tournamentInfo.first()) {
                    delay(300)
                    showDialog(DialogState.Info, true)
                    // The flag is cleared only after the dialog is shown, so a cancellation during
                    // the delay leaves it set for the next load.
                    settingsRepo.setTournamentInfo(false)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                _content.value = ContentState.Error
            }
        }
    }
}
