/*
 * Reports through a one-shot stream of texts whether the assets repository managed to prepare
 * app-ads for the given context.
 */
package ru.elvaNex.src.develop

import android.content.Context
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import ru.elvaNex.src.modules.AssetsRepository

class DevelopServiceViewModel(
    private val assetsRepo: AssetsRepository,
): ViewModel() {

    /**
     * With no replay, a message sent while nobody collects is dropped; the extra slot lets tryEmit
     * succeed without suspending.
     */
    private val _eventToast = MutableSharedFlow<String>(replay = 0, extraBufferCapacity = 1)
    val eventToast: SharedFlow<String> = _eventToast.asSharedFlow()

    fun createAppAds(context: Context) {
        if (assetsRepo.appAdsPreparing(context))
            _eventToast.tryEmit("app-ads создан")
        else
            _eventToast.tryEmit("Ошибка")
    }
}
