/*
 * Shows a rewarded ad and passes its result, together with the shop item, to applyRewardedResult.
 */
package ru.elvaNex.src.screens.home

import android.app.Activity
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import ru.elvaNex.src.auxiliary.ShopProvider

internal suspend fun HomeViewModel.showShopAd(
    activity: Activity,
    item: ShopProvider.ShopItem
) {
    // The result callback launches a coroutine because applyRewardedResult suspends.
    adsProvider.showRewarded(
        activity,
        { viewModelScope.launch { applyRewardedResult(it, item) } }
    )
}
