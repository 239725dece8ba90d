/*
 * Creates ProfileViewModel from the repository and audio manager it holds, and rejects any other
 * requested class with an IllegalArgumentException.
 */
package ru.elvaNex.src.screens.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import ru.elvaNex.src.modules.AudioTManager
import ru.elvaNex.src.modules.SettingsRepository

@Suppress("UNCHECKED_CAST")
class ProfileViewModelFactory(
    private val settingsRepo: SettingsRepository,
    private val audioManager: AudioTManager
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Also true when a supertype of ProfileViewModel is requested, and the unchecked cast to T
        // still holds then.
        if (modelClass.isAssignableFrom(ProfileViewModel::class.java)) {
            return ProfileViewModel(settingsRepo, audioManager) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: $modelClass")
    }

}
