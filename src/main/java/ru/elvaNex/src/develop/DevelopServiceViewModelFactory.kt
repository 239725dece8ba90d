/*
 * Lets the view model provider build a DevelopServiceViewModel around the assets repository given
 * here.
 */
package ru.elvaNex.src.develop

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.elvaNex.src.modules.AssetsRepository

class DevelopServiceViewModelFactory(
    private val assetsRepo: AssetsRepository,
): ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a requested supertype such as ViewModel; any other class
        // throws.
        if (modelClass.isAssignableFrom(DevelopServiceViewModel::class.java))
            return DevelopServiceViewModel(assetsRepo) as T
        throw IllegalArgumentException("Unknown ViewModel class: $modelClass")
    }
}
