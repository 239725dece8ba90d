/*
 * Builds HomeViewModel for the lifecycle ViewModelProvider and passes the six dependencies it was
 * constructed with straight to the view model's constructor. Any other requested class is rejected
 * with an IllegalArgumentException.
 */
package ru.elvaNex.src.screens.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import ru.elvaNex.src.auxiliary.OnlineProvider
import ru.elvaNex.src.auxiliary.ShopProvider
import ru.elvaNex.src.modules.AdsProvider
import ru.elvaNex.src.modules.AudioTManager
import ru.elvaNex.src.modules.ReviewAndUpdate
import ru.elvaNex.src.modules.SettingsRepository

@Suppress("UNCHECKED_CAST")
class HomeViewModelFactory(private val settingsRepo: SettingsRepository,
                           private val onlineProvider: OnlineProvider,
                           private val audioManager: AudioTManager,
                           private val adsProvider: AdsProvider,
                           private val shopProvider: ShopProvider,
                           private val reviewAndUpdate: ReviewAndUpdate) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom is true for HomeViewModel itself or any of its supertypes, such as
        // ViewModel, so the unchecked cast to T holds in every accepted case.
        if (modelClass.isAssignableFrom(HomeViewModel::class.java)) {
            return HomeViewModel(settingsRepo, onlineProvider, audioManager, adsProvider, shopProvider, reviewAndUpdate) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: $modelClass")
    }
}
