/*
 * Builds a GameViewModel for ViewModelProvider from the five dependencies captured at
 * construction. Each create call makes a new instance with the same arguments. A request for any
 * class that GameViewModel cannot be assigned to throws instead.
 */
package ru.elvaNex.src.game

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.elvaNex.src.auxiliary.OnlineProvider
import ru.elvaNex.src.modules.AssetsRepository
import ru.elvaNex.src.modules.AudioTManager
import ru.elvaNex.src.modules.SettingsRepository

class GameViewModelFactory(
    private val onlineProvider: OnlineProvider,
    private val settingsRepo: SettingsRepository,
    private val assetsRepo: AssetsRepository,
    private val regim: GameViewModel.GameRegim,
    private val audioManager: AudioTManager
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a supertype of GameViewModel, so the unchecked cast to T
        // holds for those requests too.
        if (modelClass.isAssignableFrom(GameViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return GameViewModel(
                onlineProvider, settingsRepo, assetsRepo,
                regim, audioManager
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: $modelClass")
    }
}
