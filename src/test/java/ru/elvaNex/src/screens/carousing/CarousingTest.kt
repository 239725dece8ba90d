package ru.elvaNex.src.screens.carousing

import android.app.Activity
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.elvaNex.src.auxiliary.CarousingProvider
import ru.elvaNex.src.app
import ru.elvaNex.src.auxiliary.RewardsProvider
import ru.elvaNex.src.click
import ru.elvaNex.src.closeActivities
import ru.elvaNex.src.idle
import ru.elvaNex.src.modules.App
import ru.elvaNex.src.modules.SettingsRepository
import ru.elvaNex.src.openHome
import ru.elvaNex.src.screenModel
import ru.elvaNex.src.tapAt
import ru.elvaNex.src.texts
import ru.elvaNex.src.waitUntil

@RunWith(RobolectricTestRunner::class)
class CarousingTest {
    @After
    fun close() = closeActivities()

    private fun SettingsRepository.items() = runBlocking {
        mapOf(RewardsProvider.TYPE_REWARD_PIVO to freePivos.first(), RewardsProvider.TYPE_REWARD_MEDOVUHA to freeMedovuhas.first(),
            RewardsProvider.TYPE_REWARD_SBITEN to freeSbitens.first(), RewardsProvider.TYPE_REWARD_COINS to coins.first(),
            RewardsProvider.TYPE_REWARD_TOKEN to tokens.first())
    }

    private fun paid(stage: CarousingProvider.Stage, premium: Boolean) =
        RewardsProvider.run { listOf(TYPE_REWARD_PIVO, TYPE_REWARD_MEDOVUHA, TYPE_REWARD_SBITEN, TYPE_REWARD_COINS, TYPE_REWARD_TOKEN) }
            .associateWith { type -> stage.rewards.filter { it.reward.type == type && (premium || !it.premium) }.sumOf { it.reward.count } }

    /** Opens the tab and waits for the rank-up of the stage [ind]; returns the view model and the stage shown. */
    private fun Activity.openRankUp(ind: Int): Pair<CarousingViewModel, CarousingProvider.Stage> {
        click("Кутёж")
        val vm = screenModel<CarousingViewModel>()
        waitUntil("rank-up dialog of stage $ind") { (vm.dialog.value as? CarousingViewModel.DialogState.RankUp)?.stage?.ind == ind }
        val stage = (vm.dialog.value as CarousingViewModel.DialogState.RankUp).stage
        waitUntil("the dialog shows the rank", shown = ::texts) { "Новый ранг: ${stage.title}" in texts() }
        return vm to stage
    }

    /** Closes the rank-up dialog with a tap beside it (it pays the stage like its button) and checks what was paid. */
    private fun Activity.takeRewards(app: App, vm: CarousingViewModel, stage: CarousingProvider.Stage, premium: Boolean) {
        val repo = app.appContainer.settingsRepository
        val before = repo.items()
        val h = window.decorView.height / 2f
        tapAt(Offset(4f, h))
        waitUntil("stage ${stage.ind} is consumed") { runBlocking { repo.carousing.first()[stage.ind].state } == CarousingProvider.STATE_CONSUMED }
        waitUntil("rewards are paid") { repo.items() != before }
        idle()
        assertEquals(before.mapValues { (type, count) -> count + paid(stage, premium)[type]!! }, repo.items())
        // The dialog hides after the rank's write returns, on the main thread
        waitUntil("the rank-up dialog hides") { vm.dialog.value == null }
        assertEquals(CarousingProvider.STATE_ACTIVE, runBlocking { repo.carousing.first()[stage.ind + 1].state })
    }

    /** M11: a game's carousing progress completes a stage, the tab raises the rank and pays its rewards, not the premium one. */
    @Test
    fun gameProgressRaisesRankAndPaysRewardsWithoutPremium() {
        val activity = openHome { setCarousingInfo(false) }
        val repo = app.appContainer.settingsRepository
        // As the game's endGame does with the player's score
        runBlocking { CarousingProvider.up(repo, 150); CarousingProvider.up(repo, 150) }
        assertEquals(CarousingProvider.STATE_COMPLETED, runBlocking { repo.carousing.first()[0].state })
        val (vm, stage) = activity.openRankUp(0)
        activity.takeRewards(app, vm, stage, premium = false)
        waitUntil("the dialog closes") { activity.texts().none { it.startsWith("Новый ранг") } }
    }

    /** M11: the premium reward is paid after the rewarded ad, and to a VIP without one. */
    @Test
    fun premiumRewardPaidAfterRewardedAdOrWithVip() {
        val activity = openHome { setCarousingInfo(false) }
        val repo = app.appContainer.settingsRepository
        runBlocking { CarousingProvider.up(repo, 200) }
        var (vm, stage) = activity.openRankUp(0)
        // The ad cell of the dialog (for a player without VIP) shows the rewarded ad
        runBlocking { showRewardedAd(app.appContainer.adsProvider, activity, vm, activity) }
        waitUntil("the dialog shows the stage with the ad watched") {
            (vm.dialog.value as? CarousingViewModel.DialogState.RankUp)?.stage?.adsWatched == true
        }
        stage = (vm.dialog.value as CarousingViewModel.DialogState.RankUp).stage
        assertEquals(1, runBlocking { repo.countCarousingAdsWatched.first() })
        waitUntil("the dialog shows the premium reward open", shown = activity::texts) { "VIP" in activity.texts() }
        activity.takeRewards(app, vm, stage, premium = true)

        // A VIP player gets the premium reward of the next stage without an ad
        runBlocking { repo.setVip(true); CarousingProvider.up(repo, 300) }
        activity.click("Профиль")
        val (vm2, stage2) = activity.openRankUp(1)
        assertEquals(false, stage2.adsWatched)
        activity.takeRewards(app, vm2, stage2, premium = true)
    }
}
