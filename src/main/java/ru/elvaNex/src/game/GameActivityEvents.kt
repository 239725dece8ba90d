/*
 * Suspending collectors for view-model events: one finishes the hosting activity, and the other
 * shows an interstitial when an activity is found and then starts the game.
 */
package ru.elvaNex.src.game

import android.content.Context
import kotlinx.coroutines.flow.collectLatest
import ru.elvaNex.src.modules.AdsProvider
import ru.elvaNex.src.modules.findActivity

internal suspend inline fun collectCloseActivity(vm: GameViewModel, context: Context) {
    vm.eventCloseActivity.collectLatest {
        context.findActivity()?.finish()
    }
}

internal suspend inline fun collectShowInterstitialBeforeGame(
    context: Context,
    provider: AdsProvider,
    vm: GameViewModel,
) {
    vm.showInterstitialBeforeGame.collectLatest {
        val activity = context.findActivity()
        if (activity != null) {
            provider.showInterstitial(activity) { isShow ->
                if (isShow) vm.onIterstitialShowed()
                // The game is created whether or not the ad showed.
                vm.createGame()
            }
        } else {
            vm.createGame()
        }
    }
}
