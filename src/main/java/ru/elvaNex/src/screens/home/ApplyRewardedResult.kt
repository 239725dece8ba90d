/*
 * Applies a rewarded ad's outcome for a shop item. Only OnRewarded reaches the watched-ads counter
 * at the end: it stores a cooldown deadline and credits the item's coins, while OnFailed shows a
 * toast and OnDismiss plays a sound, both returning early.
 */
package ru.elvaNex.src.screens.home

import android.os.SystemClock
import ru.elvaNex.src.auxiliary.ShopProvider
import ru.elvaNex.src.modules.AdsProvider
import ru.elvaNex.src.modules.AudioTManager

internal suspend fun HomeViewModel.applyRewardedResult(
    result: AdsProvider.ShowRewardedResult,
    item: ShopProvider.ShopItem
) {
    when (result) {
        AdsProvider.ShowRewardedResult.OnRewarded -> {
            // The deadline is on the elapsedRealtime clock, so any check against it must read that
            // same clock, not wall-clock time.
            settingsRepo.setAdsRewardTimeReset(
                SystemClock.elapsedRealtime() + ShopProvider.ADS_REWARD_TIME_RESET
            )
            settingsRepo.upCoins(item.reward)
        }

        AdsProvider.ShowRewardedResult.OnFailed -> {
            _eventToast.tryEmit(
                "Не удалось загрузить"
            )
            return
        }

        AdsProvider.ShowRewardedResult.OnDismiss -> {
            audioManager.playEffect(AudioTManager.SOUND_ID_REWARDED)
            return
        }
    }

    settingsRepo.upCountShopAdsWatched()
}
