/*
 * Creates DevelopDataStoreViewModel, passing the settings repository and OnlineProvider in
 * constructor order, because it needs constructor arguments. The unchecked cast holds because
 * isAssignableFrom ensures the built model is a T; other classes throw.
 */
package ru.elvaNex.src.develop

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.elvaNex.src.auxiliary.OnlineProvider
import ru.elvaNex.src.modules.SettingsRepository

class DevelopDataStoreViewModelFactory(
    private val settingsRepo: SettingsRepository,
    private val onlineProvider: OnlineProvider
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(DevelopDataStoreViewModel::class.java)) {
            return DevelopDataStoreViewModel(settingsRepo, onlineProvider) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: $modelClass")
    }
}
