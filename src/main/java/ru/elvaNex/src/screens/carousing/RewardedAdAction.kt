/*
 * Shows a rewarded ad and routes its result: a reward calls vm.onAdvWatched, a dismiss does
 * nothing, and a failure shows a short toast.
 */
package ru.elvaNex.src.screens.carousing

import android.app.Activity
import android.content.Context
import android.widget.Toast
import ru.elvaNex.src.modules.AdsProvider

internal suspend fun showRewardedAd(
    ads: AdsProvider, activity: Activity, vm: CarousingViewModel, context: Context
) {
    ads.showRewarded(activity) { result ->
        handleRewardResult(vm, context, result)
    }
}

private fun handleRewardResult(
    vm: CarousingViewModel, context: Context, result: AdsProvider.ShowRewardedResult
) {
    when (result) {
        AdsProvider.ShowRewardedResult.OnRewarded -> {
            vm.onAdvWatched()
        }
        // A dismissed ad grants nothing and shows no message.
        AdsProvider.ShowRewardedResult.OnDismiss -> {}
        AdsProvider.ShowRewardedResult.OnFailed -> {
            Toast.makeText(context, "Не удалось загрузить", Toast.LENGTH_SHORT).show()
        }
    }
}
