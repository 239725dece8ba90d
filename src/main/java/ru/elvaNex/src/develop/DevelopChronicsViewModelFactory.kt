/*
 * Creates DevelopChronicsViewModel with the OnlineProvider given to this factory, because it needs
 * a constructor argument. A request for any other ViewModel class throws IllegalArgumentException.
 */
package ru.elvaNex.src.develop

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.elvaNex.src.auxiliary.OnlineProvider

class DevelopChronicsViewModelFactory(
    private val onlineProvider: OnlineProvider
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(DevelopChronicsViewModel::class.java)) {
            return DevelopChronicsViewModel(onlineProvider) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: $modelClass")
    }
}
