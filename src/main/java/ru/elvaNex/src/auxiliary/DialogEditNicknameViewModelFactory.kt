/*
 * Creates DialogEditNicknameViewModel with the repository and provider given at construction. A
 * request for any other class throws IllegalArgumentException.
 */
package ru.elvaNex.src.auxiliary

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.elvaNex.src.modules.SettingsRepository

class DialogEditNicknameViewModelFactory(
    private val settingsRepo: SettingsRepository,
    private val onlineProvider: OnlineProvider
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom is also true when a supertype such as ViewModel itself is requested.
        if (modelClass.isAssignableFrom(DialogEditNicknameViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return DialogEditNicknameViewModel(settingsRepo, onlineProvider) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: $modelClass")
    }
}
