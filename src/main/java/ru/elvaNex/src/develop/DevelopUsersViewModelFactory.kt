package ru.elvaNex.src.develop

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.elvaNex.src.auxiliary.OnlineProvider

/**
 * Builds DevelopUsersViewModel with the shared OnlineProvider, since ViewModelProvider cannot pass
 * constructor arguments by itself.
 */
class DevelopUsersViewModelFactory(private val onlineProvider: OnlineProvider): ViewModelProvider.Factory{
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(DevelopUsersViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST") // Функция isAssignableFrom() проверяет, является ли класс DevelopUsersViewModel подклассом (или тем же классом) для класса modelClass.
            return DevelopUsersViewModel(onlineProvider) as T
        }
        // Any other ViewModel class requested through this factory fails here instead of returning
        // the wrong type.
        throw IllegalArgumentException("Unknown ViewModel class: $modelClass")
    }
}
