package ru.elvaNex.src.screens.home

import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.SystemClock
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import ru.elvaNex.src.R
import ru.elvaNex.src.app
import ru.elvaNex.src.auxiliary.LarchickProvider
import ru.elvaNex.src.auxiliary.OnlineProvider
import ru.elvaNex.src.auxiliary.RewardsProvider
import ru.elvaNex.src.auxiliary.ShopProvider
import ru.elvaNex.src.auxiliary.StandsProvider
import ru.elvaNex.src.game.GameActivity
import ru.elvaNex.src.click
import ru.elvaNex.src.closeActivities
import ru.elvaNex.src.game.GameViewModel
import ru.elvaNex.src.idle
import ru.elvaNex.src.modules.PayProvider
import ru.elvaNex.src.node
import ru.elvaNex.src.nodes
import ru.elvaNex.src.openHome
import ru.elvaNex.src.startMain
import ru.elvaNex.src.tapAt
import ru.elvaNex.src.texts
import ru.elvaNex.src.touch
import ru.elvaNex.src.waitFor
import ru.elvaNex.src.waitUntil
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class HomeScreenTest {

    @After
    fun close() = closeActivities()

    /** M3: the coins and tokens info dialogs; the settings dialog sets the volumes and vibration, writes to and copies the support address. */
    @Test
    fun infoAndSettingsDialogs() {
        val activity = openHome { upCoins(7); upTokens(3) }
        activity.click("7")
        activity.waitFor(activity.getString(R.string.coins_info))
        activity.tapBackdrop()
        assertNull(activity.home.dialog.value)
        activity.click("3")
        activity.waitFor(activity.getString(R.string.token_info))
        activity.tapBackdrop()

        activity.tapHome(HomeButton.SETTINGS)
        activity.waitFor("Настройки")
        val (music, effects) = activity.nodes().filter { it.config.contains(SemanticsProperties.ProgressBarRangeInfo) }
        activity.tapAt(music.boundsInRoot.center)
        effects.boundsInRoot.let { activity.touch(listOf(it.center, it.centerLeft, it.centerLeft - Offset(it.width, 0f))) }
        activity.tapRightOf("Вибрация")
        val audio = app.appContainer.audioManager
        waitUntil("the volumes reach the player") { audio.effectsVolume == 0f && audio.musicVolume == repo.musicVolume.now() }
        assertEquals(0.5f, repo.musicVolume.now(), 0.15f)
        assertEquals(0f, repo.effectsVolume.now())
        // The switch's write was launched after the effects volume's: wait for it too
        waitUntil("vibration is on") { repo.vibration.now() }

        activity.tapRightOf("Связаться")
        activity.waitFor("contact@mail.example")
        activity.tapImageButton() // copy
        val clip = activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals("contact@mail.example", clip.getItemAt(0).text)
        assertEquals("Скопировано", ShadowToast.getTextOfLatestToast())
        val mailto = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        shadowOf(activity.packageManager).addResolveInfoForIntent(mailto, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "mail.app"; name = "mail.app.Compose" }
        })
        activity.tapImageButton(1) // write
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sent.action)
        assertEquals(listOf("contact@mail.example"), sent.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
    }

    /** An image button (the coins counter) clicks on a press released on it; a press that slides off it before release does nothing. */
    @Test
    fun pressSlidOffAnImageButtonDoesNotClick() {
        val activity = openHome { upCoins(7) }
        val coins = activity.node("7").boundsInRoot
        val off = Offset(coins.center.x, activity.window.decorView.height / 2f)
        activity.touch(listOf(coins.center, off, off))
        assertNull(activity.home.dialog.value)
        activity.click("7")
        assertEquals(HomeViewModel.DialogState.CoinsInfo, activity.home.dialog.value)
    }

    /** M4: the daily chest spins once a day and pays the reward it lands on; a second spin the same day is refused. */
    @Test
    fun dailyChestPaysOnceADay() {
        val activity = openHome()
        waitUntil("a new day opens the chest") { repo.availableLarchick.now() }
        activity.tapHome(HomeButton.LARCHICK)
        activity.waitFor("Ларец удачи")
        activity.tapImageButton() // open
        waitUntil("the reel stops") { repo.countOpenedLarchick.now() == 1 }
        assertFalse(repo.availableLarchick.now())
        idle()
        activity.tapImageButton() // take
        waitUntil("the dialog closes") { activity.home.dialog.value == null }
        fun balances() = mapOf(
            RewardsProvider.TYPE_REWARD_COINS to repo.coins.now(),
            RewardsProvider.TYPE_REWARD_TOKEN to repo.tokens.now(),
            RewardsProvider.TYPE_REWARD_PIVO to repo.freePivos.now(),
            RewardsProvider.TYPE_REWARD_MEDOVUHA to repo.freeMedovuhas.now(),
            RewardsProvider.TYPE_REWARD_SBITEN to repo.freeSbitens.now(),
        ).filterValues { it != 0 }
        // The dialog hides at once; the reward is stored by a coroutine launched before it
        waitUntil("the reward is paid") { balances().isNotEmpty() }
        val paid = balances().toList().single()
        assertTrue(LarchickProvider.rewardsOnce.any { it.type to it.count == paid })

        activity.tapHome(HomeButton.LARCHICK)
        activity.waitFor("Возвращайся завтра")
        // Another start the same day keeps the chest shut; a start on another day opens it.
        runBlocking { OnlineProvider(repo).checkRegistration() }
        assertFalse(repo.availableLarchick.now())
        runBlocking { repo.setDayFromServer(repo.dayFromServer.now() - 1); OnlineProvider(repo).checkRegistration() }
        assertTrue(repo.availableLarchick.now())
    }

    /**
     * M5: the shop sells a stand for tokens (not without enough tokens) and pays coins for the
     * rewarded ad, then holds the ad back until its countdown ends.
     */
    @Test
    fun shopSellsStandForTokensAndCoinsForAd() {
        val activity = openHome { upTokens(2) }
        activity.tapHome(HomeButton.SHOP)
        activity.waitFor("Лавка")
        activity.click("2", 1) // the stand's price button (the tokens counter shows 2 too)
        waitUntil("a stand is opened") { repo.openedStands.now().size == 2 }
        // The same coroutine takes the tokens, then shows the stand, after the stand is stored
        waitUntil("the stand's tokens are taken") { repo.tokens.now() == 0 }
        val stand = repo.openedStands.now().last()
        waitUntil("the new stand's dialog shows", shown = { activity.home.dialog.value }) {
            activity.home.dialog.value == HomeViewModel.DialogState.NewStand(stand)
        }
        activity.waitFor("Новая подставка!")
        activity.waitFor(StandsProvider.getStand(stand).title)
        activity.tapImageButton() // take
        activity.waitFor("Лавка")
        activity.click("2") // no tokens left
        assertEquals(2, repo.openedStands.now().size)

        // The ad's button turns on once its countdown (from the stored reset time) has passed
        waitUntil("the ad's reset time is loaded") { activity.home.adsRewardTimeReset.value != null }
        idle(12)
        val ad = activity.node("15 монет").boundsInRoot
        // The title and the buy button share the row 4:2, so the button's centre lies a quarter of the title's width right of it.
        activity.tapAt(Offset(ad.right + ad.width / 4, ad.center.y))
        waitUntil("the ad pays") { repo.coins.now() == 15 }
        // The watched ad is counted after the coins are stored
        waitUntil("the ad is counted") { repo.countShopAdsWatched.now() == 1 }
        val reset = repo.adsRewardTimeReset.now() - SystemClock.elapsedRealtime()
        assertTrue(reset in TimeUnit.MINUTES.toMillis(29)..ShopProvider.ADS_REWARD_TIME_RESET)
        waitUntil("the countdown shows") { activity.texts().any { Regex("\\d\\d:\\d\\d").matches(it) } }
        activity.tapAt(Offset(ad.right + ad.width / 4, ad.center.y))
        idle()
        assertEquals(15, repo.coins.now())
    }

    /**
     * M5: RuStore (stand-in: no products, not authorized, payment fails) sells nothing: the shop
     * lists only its own items, a purchase asks to log in and then fails without paying; the VIP
     * check at start finds no purchase and turns VIP off.
     */
    @Test
    fun ruStorePurchaseRefusedAndVipOff() {
        val activity = openHome { setVip(true) }
        waitUntil("the start-up check clears VIP") { !repo.vip.now() }
        activity.tapHome(HomeButton.SHOP)
        activity.waitFor("Лавка")
        assertFalse(activity.texts().any { it.endsWith("₽") })

        // What a RuStore product's buy button does.
        val coins50 = ShopProvider.ShopItem(PayProvider.PRODUCT_ID_COINS_50, "50 монет", "", null, null, 50, 50)
        activity.home.shopItemClick(activity, coins50, true)
        activity.waitFor(activity.getString(R.string.shop_not_auth))
        activity.tapImageButton() // buy anyway
        waitUntil("the payment fails") { ShadowToast.getTextOfLatestToast() == "Оплата недоступна" }
        assertEquals(0, repo.coins.now())
        assertFalse(repo.vip.now())
    }

    /** M6: the stands collection shows its one-time info, then choosing a stand makes it the player's. */
    @Test
    fun choosingAStand() {
        val activity = openHome { addToOpenedStands(listOf(1)) }
        activity.tapHome(HomeButton.STAND)
        activity.waitFor("Подставки")
        activity.waitFor(activity.getString(R.string.stands_info))
        activity.tapBackdrop()
        waitUntil("the info is seen") { !repo.standsInfo.now() }
        // The collection comes from the store (its own thread) and shows after a recomposition
        waitUntil("the collection shows two stands", shown = activity::texts) {
            "Коллекция (2/${StandsProvider.stands.size}): " in activity.texts()
        }
        waitUntil("the default stand shows", shown = activity::texts) { StandsProvider.default.title in activity.texts() }

        activity.click("Coin", 1)
        waitUntil("the stand is chosen") { repo.stand.now() == 1 }
        activity.waitFor(StandsProvider.getStand(1).title)
    }

    /**
     * M7: Play opens the tutorial first (no update is available), then the new-game dialog, whose
     * chronicles and online buttons show their info once and start the game after.
     */
    @Test
    fun playStartsTutorialThenNewGame() {
        val activity = openHome()
        fun started(): GameViewModel.GameRegim? = shadowOf(activity).nextStartedActivity?.let {
            assertEquals(GameActivity::class.java.name, it.component!!.className)
            @Suppress("DEPRECATION") it.getParcelableExtra<GameViewModel.GameRegim>(GameActivity.EXTRA_REGIM)
        }
        activity.tapHome(HomeButton.PLAY)
        waitUntil("the tutorial is set off") { !repo.tutorial.now() }
        // The game starts after the flag's write returns, on the main thread
        waitUntil("the tutorial starts") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(GameViewModel.GameRegim.Tutorial, started())

        activity.tapHome(HomeButton.PLAY)
        activity.waitFor("Новая игра")
        assertNull(started())
        activity.tapImageButton(1) // chronicles
        activity.waitFor(activity.getString(R.string.regime_multiplayer_chronics))
        assertNull(started())
        activity.tapImageButton() // go
        waitUntil("the chronicle starts") { activity.home.dialog.value == null }
        assertEquals(GameViewModel.GameRegim.MultiplayerChronics, started())

        activity.tapHome(HomeButton.PLAY)
        activity.waitFor("Новая игра")
        activity.tapImageButton(0) // online
        activity.waitFor(activity.getString(R.string.regime_multiplayer_online))
        activity.tapImageButton() // go
        waitUntil("the online game starts") { activity.home.dialog.value == null }
        assertEquals(GameViewModel.GameRegim.MultiplayerOnline, started())

        activity.tapHome(HomeButton.PLAY)
        activity.waitFor("Новая игра")
        activity.tapImageButton(1) // chronicles, info already seen
        waitUntil("the chronicle starts at once") { activity.home.dialog.value == null }
        assertEquals(GameViewModel.GameRegim.MultiplayerChronics, started())
    }

    /** M7: the first Exit closes the app and schedules the review prompt a week on; once that time has passed Exit shows the prompt instead. */
    @Test
    fun exitAsksForReviewAWeekOn() {
        val week = TimeUnit.DAYS.toMillis(7)
        val first = openHome()
        first.tapHome(HomeButton.EXIT)
        waitUntil("the app closes") { first.isFinishing }
        val next = repo.timeNextRequestReview.now() - System.currentTimeMillis()
        assertTrue(next in week - 60_000..week)

        runBlocking { repo.setTimeNextRequestReview(System.currentTimeMillis() - 1) }
        val later = startMain()
        idle()
        later.tapHome(HomeButton.EXIT)
        waitUntil("the prompt is shown") { repo.timeNextRequestReview.now() > System.currentTimeMillis() }
        assertFalse(later.isFinishing)
    }
}
