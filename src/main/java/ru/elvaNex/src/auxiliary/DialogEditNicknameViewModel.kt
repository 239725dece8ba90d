/*
 * Backs the nickname edit dialog. It exposes the stored nickname as a StateFlow and turns one edit
 * into a server call, then a local save. Results reach the UI only as one-shot events: a toast
 * text on failure, or completion on success.
 */
package ru.elvaNex.src.auxiliary

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.elvaNex.src.modules.SettingsRepository

class DialogEditNicknameViewModel(
    private val settingsRepo: SettingsRepository,
    private val onlineProvider: OnlineProvider
) : ViewModel() {

    /**
     * Null until the settings flow emits. The source stays collected for five seconds after the
     * last subscriber leaves, so a brief resubscription does not restart it.
     */
    val nickname = settingsRepo.nickname
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000L),
            initialValue = null,
        )

    /**
     * There is no replay, so an event emitted with no subscriber is lost. The one-slot buffer lets
     * tryEmit succeed while a subscriber is still busy.
     */
    private val _uiEventToast = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val uiEventToast = _uiEventToast.asSharedFlow()

    private val _uiEventComplete = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val uiEventComplete = _uiEventComplete.asSharedFlow()

    /**
     * The new nickname is saved on the server first; only after the server took it is it saved
     * locally and the dialog completed.
     */
    fun onNickEdited(nick: String) {
        viewModelScope.launch {
            val id = settingsRepo.userId.first()
            // The network call runs on the IO dispatcher, and the results are handled back in
            // viewModelScope.
            val result = withContext(Dispatchers.IO) {
                onlineProvider.changeNickname(id, nick)
            }
            if (result is OnlineProvider.ChangeNicknameResult.Success) {
                settingsRepo.setNickname(nick)
                _uiEventComplete.tryEmit(Unit)
            } else _uiEventToast.tryEmit("Не удалось сменить имя")
        }
    }
}
