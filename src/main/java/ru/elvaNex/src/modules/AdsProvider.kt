package ru.elvaNex.src.modules

import android.app.Activity
import android.content.Context

/**
 * Stand-in for the app's ad service: no ad SDK is part of this project, so no ad is loaded or
 * shown. A rewarded ad reports itself watched (OnRewarded, then OnDismiss) and an interstitial
 * reports itself shown, so the app's own reward and counter code runs as after a real ad.
 */
class AdsProvider(private val context: Context, private val settingsRepo: SettingsRepository) {

    enum class ShowRewardedResult { OnRewarded, OnFailed, OnDismiss }

    // Nothing to preload without an ad SDK.
    fun loadRewarded(activity: Activity) {}

    fun loadInterstitial(activity: Activity) {}

    fun showRewarded(activity: Activity, onResult: (ShowRewardedResult) -> Unit) {
        onResult(ShowRewardedResult.OnRewarded)
        onResult(ShowRewardedResult.OnDismiss)
    }

    fun showInterstitial(activity: Activity, onResult: (Boolean) -> Unit) {
        onResult(true)
    }
}
