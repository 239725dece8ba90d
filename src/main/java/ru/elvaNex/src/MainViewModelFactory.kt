/*
 * Builds MainViewModel with the given repository and audio manager when ViewModelProvider asks for
 * it; any other class throws IllegalArgumentException.
 */
package ru.elvaNex.src

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.elvaNex.src.modules.AudioTManager
import ru.elvaNex.src.modules.SettingsRepository

class MainViewModelFactory(private val settingsRepo: SettingsRepository, private val audioManager: AudioTManager): ViewModelProvider.Factory{

    /**
     * The cast is unchecked, but isAssignableFrom has already confirmed that MainViewModel fits T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>) : T{
        return if(modelClass.isAssignableFrom(MainViewModel::class.java))
            MainViewModel(settingsRepo, audioManager) as T
        else throw IllegalArgumentException("Unknown ViewModel class: $modelClass")
    }
}
