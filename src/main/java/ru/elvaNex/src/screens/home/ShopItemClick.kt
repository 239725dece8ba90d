/*
 * Routes a shop item tap by id. The stand item is paid in tokens on the device, the ads item shows
 * a rewarded ad, and any other id goes through PayProvider.purchase, whose callback reports the
 * outcome.
 */
package ru.elvaNex.src.screens.home

import android.app.Activity
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.elvaNex.src.auxiliary.ShopProvider
import ru.elvaNex.src.auxiliary.StandsProvider
import ru.elvaNex.src.modules.PayProvider

internal suspend fun HomeViewModel.shopItemClick(
    item: ShopProvider.ShopItem,
    authChecking: Boolean,
    activity: Activity
) = when (item.id) {
    "shop_stand" -> {
        // newStand returns null when no stand is left to open, which is reported as a complete
        // collection.
        val stand = StandsProvider.newStand(settingsRepo)
        if (stand == null) {
            _eventToast.tryEmit(
                "Собрана вся коллекция"
            )
        } else {
            settingsRepo.addToOpenedStands(arrayListOf(stand))
            // Tokens are taken by the item price only after the stand is recorded as opened.
            settingsRepo.upTokens(-item.price)
            showDialog(HomeViewModel.DialogState.NewStand(stand), true)
        }
    }


    "shop_ads" -> viewModelScope.launch(Dispatchers.Main) {
        showShopAd(activity, item)
    }


    else -> PayProvider.purchase(item.id, authChecking) { result ->
        when (result) {
            is PayProvider.PurchaseResult.NotAuth -> showDialog(
                HomeViewModel.DialogState.NotAuth(item)
            )

            is PayProvider.PurchaseResult.Error -> {
                // An error without a message shows nothing.
                result.message?.let { _eventToast.tryEmit(it) }
            }

            is PayProvider.PurchaseResult.Success -> {
                audioManager.playEffect(4)

                // The purchase callback is not a suspend context, so the suspending reward grant
                // runs in a new coroutine.
                viewModelScope.launch {
                    purchaseItemReward(item)
                }
            }

            is PayProvider.PurchaseResult.Cancelled -> {}
        }
    }
}
