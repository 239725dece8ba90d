package ru.elvaNex.src.modules

import android.content.Context
import android.os.VibratorManager
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.elvaNex.src.R
import ru.elvaNex.src.app
import ru.elvaNex.src.auxiliary.CarousingProvider
import ru.elvaNex.src.auxiliary.StandsProvider
import ru.elvaNex.src.clearSettings
import ru.elvaNex.src.idle
import ru.elvaNex.src.waitUntil

/** The settings store as AppContainer builds it: a real DataStore, emptied before each test. */
@RunWith(RobolectricTestRunner::class)
class SettingsStoreTest {
    private val repo get() = app.appContainer.settingsRepository

    @Before
    fun fresh() { app.clearSettings() }

    /** First run: greeting, tutorial and every one-time info show; the interstitial is five games away. */
    @Test
    fun firstRunDefaults() = runBlocking<Unit> {
        with(repo) {
            listOf(greetings, tutorial, ratingInfo, tournamentInfo, carousingInfo, standsInfo,
                showMultiplayerOnlineInfo, showMultiplayerChronicsInfo).forEach { assertTrue(it.first()) }
            assertEquals(5, interstitialDownCounter.first())
            assertEquals(0, seriesWin.first())
            assertEquals(StandsProvider.default.id, stand.first())
            assertEquals(listOf(StandsProvider.default.id), openedStands.first())
        }
    }

    /** Each ended game counts down (at 0 GameViewModel.start shows the interstitial); a shown one restarts from 3. */
    @Test
    fun interstitialCounterCountsDownAndResets() = runBlocking<Unit> {
        repeat(5) { repo.downInterstitialDownCounter() }
        assertEquals(0, repo.interstitialDownCounter.first())
        repo.resetInterstitialDownCounter()
        assertEquals(3, repo.interstitialDownCounter.first())
        repo.downInterstitialDownCounter()
        assertEquals(2, repo.interstitialDownCounter.first())
    }

    /** As GameViewModel.endGame calls it: a win passes null (+1), a draw or loss passes 0 (reset). */
    @Test
    fun winSeriesGrowsOnWinsAndResetsOtherwise() = runBlocking<Unit> {
        repo.upSeriesWin(null); repo.upSeriesWin(null)
        assertEquals(2, repo.seriesWin.first())
        repo.upSeriesWin(0)
        assertEquals(0, repo.seriesWin.first())
        repo.upSeriesWin(null)
        assertEquals(1, repo.seriesWin.first())
    }

    /** Rewards add, purchases, orders and lost games subtract, and parallel adds are all counted. */
    @Test
    fun balancesAddUpAndParallelAddsAreCounted() = runBlocking<Unit> {
        with(repo) {
            upCoins(50); upCoins(-20)
            upTokens(10); upTokens(-3)
            upReputation(70); upReputation(-20)
            upFreePivos(2); upFreePivos(-1)
            upFreeMedovuhas(1); upFreeSbitens(3); upFreeSbitens(-1)
            assertEquals(listOf(30, 7, 50, 1, 1, 2), listOf(coins.first(), tokens.first(), reputation.first(),
                freePivos.first(), freeMedovuhas.first(), freeSbitens.first()))
            (1..20).map { async(Dispatchers.IO) { upCoins(1); upGamesPlayed() } }.awaitAll()
            assertEquals(50, coins.first())
            assertEquals(20, gamesPlayed.first())
        }
    }

    /** Opened stands merge without repeats and keep the default stand; a nickname of 2 chars or fewer is dropped. */
    @Test
    fun openedStandsMergeAndNicknameLengthRule() = runBlocking<Unit> {
        val d = StandsProvider.default.id
        repo.addToOpenedStands(listOf(d + 3, d + 5))
        repo.addToOpenedStands(listOf(d + 5, d + 7))
        assertEquals(listOf(d, d + 3, d + 5, d + 7), repo.openedStands.first())

        repo.setNickname("Ёрш")
        repo.setNickname("Ли")
        assertEquals("Ёрш", repo.nickname.first())
    }

    /** Stored JSON lists: carousing progress round-trips through the store; undecodable entries fall back. */
    @Test
    fun carousingProgressAndCorruptListsFallBack() = runBlocking<Unit> {
        CarousingProvider.reset(repo)
        val target = repo.carousing.first()[0].target
        CarousingProvider.up(repo, target - 10)
        CarousingProvider.up(repo, 50)
        repo.carousing.first()[0].let { assertEquals(target, it.value); assertEquals(CarousingProvider.STATE_COMPLETED, it.state) }
        CarousingProvider.rankUp(repo, 0)
        assertEquals(listOf(CarousingProvider.STATE_CONSUMED, CarousingProvider.STATE_ACTIVE, CarousingProvider.STATE_CLOSED),
            repo.carousing.first().take(3).map { it.state })
        CarousingProvider.rankUp(repo, 4)
        assertEquals(1, repo.countCarousingRank.first())

        app.settingsDataStore.edit {
            it[DataStoreSettingsRepository.KEY_OPENED_STANDS] = "{"
            it[DataStoreSettingsRepository.KEY_CHRONICS_COMPLETED] = "x"
        }
        assertEquals(listOf(StandsProvider.default.id), repo.openedStands.first())
        assertEquals(emptyList<Int>(), repo.chronicsCompleted.first())
        repo.addToOpenedStands(listOf(StandsProvider.default.id + 1))
        assertEquals(listOf(StandsProvider.default.id, StandsProvider.default.id + 1), repo.openedStands.first())
    }

    /** The settings dialog's values reach AudioTManager: effects volume 0 plays nothing, vibration off does not vibrate. */
    @Test
    fun audioFollowsEffectsVolumeAndVibrationSettings() {
        val audio = app.appContainer.audioManager
        audio.loadAllEffects(app)
        val pool = shadowOf(audio.javaClass.getDeclaredField("soundPool").apply { isAccessible = true }.get(audio) as android.media.SoundPool)
        val vibrator = shadowOf((app.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator)

        runBlocking { repo.setEffectsVolume(0f); repo.setVibration(false) }
        idle()
        audio.playEffect(AudioTManager.SOUND_ID_CLICK)
        audio.vibrateTick(app)
        idle()
        assertFalse(pool.wasResourcePlayed(R.raw.click))
        assertEquals(0L, vibrator.milliseconds)

        runBlocking { repo.setEffectsVolume(0.5f); repo.setVibration(true) }
        // The player collects the volume on the main thread from the store's own thread; vibrateTick reads the setting so too
        waitUntil("the effects volume reaches the player") { audio.effectsVolume == 0.5f }
        audio.playEffect(AudioTManager.SOUND_ID_CLICK)
        audio.vibrateTick(app)
        idle()
        assertTrue(pool.wasResourcePlayed(R.raw.click))
        waitUntil("the tick vibrates") { vibrator.milliseconds == 150L }
    }
}
