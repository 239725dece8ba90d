/*
 * Builds CarousingViewModel for ViewModelProvider, passing in the settings repository, online
 * provider and audio manager it was constructed with, and rejects any other requested class.
 */
package ru.elvaNex.src.screens.carousing

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.elvaNex.src.auxiliary.OnlineProvider
import ru.elvaNex.src.modules.AudioTManager
import ru.elvaNex.src.modules.SettingsRepository

class CarousingViewModelFactory(
    private val settingsRepo: SettingsRepository,
    private val onlineProvider: OnlineProvider,
    private val audioManager: AudioTManager
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a supertype such as ViewModel itself, which then receives
        // a CarousingViewModel.
        if (modelClass.isAssignableFrom(CarousingViewModel::class.java)) {
            return CarousingViewModel(settingsRepo, onlineProvider, audioManager) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: $modelClass")
    }
}
