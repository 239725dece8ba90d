/*
 * Lets the view model provider build a DevelopTablesViewModel around the online provider given
 * here.
 */
package ru.elvaNex.src.develop

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.elvaNex.src.auxiliary.OnlineProvider

class DevelopTablesViewModelFactory(
    private val onlineProvider: OnlineProvider,
): ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A requested supertype such as ViewModel also passes this check; any other class throws.
        if (modelClass.isAssignableFrom(DevelopTablesViewModel::class.java))
            return DevelopTablesViewModel(onlineProvider) as T
        throw IllegalArgumentException("Unknown ViewModel class: $modelClass")
    }
}
