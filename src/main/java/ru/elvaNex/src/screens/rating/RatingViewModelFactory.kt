/*
 * Supplies ViewModelProvider with a RatingViewModel built from the online provider, settings
 * repository and audio manager held by this factory. Any other requested class makes create throw
 * instead of returning an object.
 */
package ru.elvaNex.src.screens.rating

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.elvaNex.src.auxiliary.OnlineProvider
import ru.elvaNex.src.modules.AudioTManager
import ru.elvaNex.src.modules.SettingsRepository

class RatingViewModelFactory(
    private val onlineProvider: OnlineProvider,
    private val settingsRepo: SettingsRepository,
    private val audioManager: AudioTManager
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The check passes for RatingViewModel or any of its supertypes, including ViewModel
        // itself, so such a request still gets a RatingViewModel.
        if (modelClass.isAssignableFrom(RatingViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return RatingViewModel(onlineProvider,settingsRepo,audioManager) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: $modelClass")
    }
}
