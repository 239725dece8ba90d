package ru.elvaNex.src.game

import android.content.Intent
import android.os.VibratorManager
import androidx.lifecycle.ViewModelStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ru.elvaNex.src.R
import ru.elvaNex.src.app
import ru.elvaNex.src.auxiliary.MoodProvider
import ru.elvaNex.src.auxiliary.OnlineProvider
import ru.elvaNex.src.clearSettings
import ru.elvaNex.src.click
import ru.elvaNex.src.closeActivities
import ru.elvaNex.src.createServerTables
import ru.elvaNex.src.game.GamePlay.gameViewModel
import ru.elvaNex.src.game.GameViewModel.DialogState
import ru.elvaNex.src.game.GameViewModel.GameRegim
import ru.elvaNex.src.idle
import ru.elvaNex.src.openActivity
import ru.elvaNex.src.otherSettings
import ru.elvaNex.src.screenModel
import ru.elvaNex.src.texts
import ru.elvaNex.src.waitUntil

/** GameActivity as Home starts it (its launchers), for each regim, with the dictionary asset and the game table. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class GameActivityTest {
    private val settings get() = app.appContainer.settingsRepository
    private val online get() = app.appContainer.onlineProvider

    /** Starts the activity the way [launch] asks Android to. */
    private fun open(launch: (android.content.Context) -> Unit): ActivityController<GameActivity> {
        launch(app)
        val intent: Intent = shadowOf(app).nextStartedActivity
        return openActivity(GameActivity::class.java, intent)
    }

    @After
    fun close() = closeActivities()

    private val ActivityController<GameActivity>.vm get() = get().screenModel<GameViewModel>()

    /** The table shows both players' names and the ten letters offered. */
    private fun ActivityController<GameActivity>.showsTable(): Boolean {
        val c = vm.content.value
        val shown = get().texts()
        return c.gameReady && c.players.all { it.player.split("&")[1] in shown } &&
            c.availableLetters.all { it.char.uppercase() in shown }
    }

    private fun tutorial(step: Int) = app.getString(listOf(R.string.tutorial_0, R.string.tutorial_1, R.string.tutorial_2, R.string.tutorial_3)[step])

    /**
     * G1/G4 on the screen: the tutorial table with its fixed letters, the round's message (with vibration when it is
     * on) and step dialogs (a tap beside the dialog goes from step 0 to step 1, then closes), the mood info, picking
     * letters and returning one by tapping it, writing the word by tapping its line's score box, and the exit dialog.
     */
    @Test
    fun tutorialTableTakesTheRoundsTaps() {
        app.clearSettings()
        runBlocking { settings.setVibration(true) }
        val controller = open(GameActivity::launchTutorial)
        val activity = controller.get()
        val vm = controller.vm
        waitUntil("tutorial table") { controller.showsTable() && tutorial(0) in activity.texts() }
        // The round's message comes with a short vibration.
        val vibrator = app.getSystemService(VibratorManager::class.java)!!.defaultVibrator
        waitUntil("round message vibrates") { shadowOf(vibrator).milliseconds == 150L }
        assertEquals("словоарбне", vm.content.value.availableLetters.joinToString("") { it.char.toString() })
        assertTrue("Диалоги о рыбалке" in activity.texts())
        // The bottom bar lies under the dialog's backdrop.
        activity.click("Back game")
        waitUntil("step 1") { tutorial(1) in activity.texts() }
        activity.click("Back game")
        waitUntil("dialog closed") { vm.dialog.value == null }

        activity.click("Диалоги о рыбалке")
        waitUntil("mood info") { "х2 очков за буквы Р,Ы,Б,А" in activity.texts() }
        activity.click("Back game")
        waitUntil("dialog closed") { vm.dialog.value == null }

        val used = { vm.content.value.usedLetters.joinToString("") { it.char.toString() } }
        activity.click("С")
        activity.click("Л")
        waitUntil("с, л picked") { used() == "сл" }
        // A picked letter shows only in the used row, where a tap returns it.
        activity.click("Л")
        waitUntil("л returned") { used() == "с" }
        // Used cells come before the offered ones, so the n-th "О" offered follows the "О"s already used.
        for (ch in "лово") activity.click(ch.uppercase(), vm.content.value.usedLetters.count { it.char == ch })
        waitUntil("слово picked") { used() == "слово" }
        waitUntil("step 2") { tutorial(2) in activity.texts() }
        activity.click("Back game")
        waitUntil("dialog closed") { vm.dialog.value == null }

        // Line 2 is the first five-cell line; the four-cell lines above it show 0.
        val line = vm.content.value.players[0].lines[2]
        assertEquals("слово", line.word)
        activity.click(line.score.toString())
        waitUntil("step 3 in round 2") { tutorial(3) in activity.texts() }
        assertTrue(vm.content.value.players[0].lines[2].complete)
        assertEquals(line.score, vm.content.value.players[0].score)
        activity.click("Back game")
        waitUntil("dialog closed") { vm.dialog.value == null }

        activity.click("Back game")
        waitUntil("exit dialog") { "Хотите завершить обучение?" in activity.texts() }
        // The finish button is an image: its action.
        vm.onExit()
        waitUntil("closed") { activity.isFinishing }
        assertEquals(4, runBlocking { settings.interstitialDownCounter.first() })
    }

    /** The drinks menu (opened by the ring, an image): a drink the coins do not cover cannot be ordered; one they do is. */
    @Test
    fun drinksMenuSellsWhatTheCoinsCover() {
        app.clearSettings()
        runBlocking { settings.upCoins(12) }
        val controller = open(GameActivity::launchTutorial)
        val activity = controller.get()
        val vm = controller.vm
        waitUntil("tutorial table") { controller.showsTable() && vm.dialog.value is DialogState.Tutorial }
        vm.hideDialog()
        vm.showDialog(DialogState.Order(), true)
        waitUntil("menu") { activity.texts().containsAll(listOf("Меню", "0/1", "12", "Пиво", "10", "Медовуха", "15", "Сбитень", "20")) }
        activity.click("20")
        assertEquals(0 to 12, vm.uiStateOrder.value.used to runBlocking { settings.coins.first() })
        // The order itself serves nothing the coins do not cover, even handed to the model straight
        vm.buy(vm.uiStateOrder.value.items[2])
        idle()
        assertEquals(0 to 12, vm.uiStateOrder.value.used to runBlocking { settings.coins.first() })
        activity.click("10")
        waitUntil("beer served") { vm.content.value.substitutions == 3 && vm.dialog.value == null }
        assertEquals(2, runBlocking { settings.coins.first() })
    }

    /**
     * The interstitial before a game: with the countdown run out the ad (stand-in) is shown first, the game
     * follows and the countdown restarts; a VIP player gets the game at once.
     */
    @Test
    fun interstitialComesBeforeTheGameOnceTheCountdownRunsOut() {
        app.clearSettings()
        runBlocking { repeat(5) { settings.downInterstitialDownCounter() } }
        val first = open(GameActivity::launchTutorial)
        waitUntil("game after the ad") { first.showsTable() }
        // The shown ad's countdown reset is launched beside the game's creation
        waitUntil("the countdown restarts from 3") { runBlocking { settings.interstitialDownCounter.first() } == 3 }
        closeActivities()

        runBlocking { repeat(3) { settings.downInterstitialDownCounter() }; settings.setVip(true) }
        val vip = open(GameActivity::launchTutorial)
        waitUntil("VIP game") { vip.showsTable() }
        assertEquals(0, runBlocking { settings.interstitialDownCounter.first() })
    }

    /** Chronicles: the table against the opponent of a chronicle saved on the local PostgreSQL. */
    @Test
    fun chroniclesOpenOnTheGameTable() {
        app.clearSettings()
        app.createServerTables()
        if (online.getSett(OnlineProvider.PARAMETER_MIN_VERS) == null) online.addSettAppMinVers()
        val opponent = "0&Летописец${System.nanoTime() % 100000}&3"
        online.sendChronics(
            GameViewModel.Content.getPlayContentInstance(
                0, GameRegim.MultiplayerOnline, 1, MoodProvider.MOOD_QUIET, "131_241_342_443",
                listOf(opponent, "0&Другой&1"), 6, GameViewModel.COUNT_LETTERS, List(6) { GameViewModel.Round(it, "") }
            )
        )
        val all = online.getAllChronicsDevelop()!!
        val id = all.filter { it.player1 == opponent }.maxOf { it.id }
        runBlocking { settings.setChronicsCompleted(all.map { it.id } - id) }
        try {
            val controller = open(GameActivity::launchMultiplayerChronics)
            waitUntil("chronicle table") { controller.showsTable() }
            assertEquals(id, controller.vm.content.value.roomId)
            assertEquals(opponent, controller.vm.content.value.players[1].player)
            } finally {
            online.deleteChronic(id)
        }
    }

    /** Online: the table once a second player (own settings and provider, as on another phone) joins the room. */
    @Test
    fun onlineOpensOnTheGameTableWhenAnOpponentJoins() {
        app.clearSettings()
        app.createServerTables()
        val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        val settings2 = app.otherSettings(scope)
        val store2 = ViewModelStore()
        try {
            val controller = open(GameActivity::launchMultiplayerOnline)
            val vm = controller.vm
            waitUntil("waiting for an opponent") { "Ожидание оппонента" in controller.get().texts() }
            app.gameViewModel(store2, GameRegim.MultiplayerOnline, OnlineProvider(settings2), settings2)
            waitUntil("online table") { controller.showsTable() && vm.content.value.players.size == 2 }
            val roomId = vm.content.value.roomId
            // The turn timer shows between the players.
            waitUntil("timer") { vm.content.value.seconds.toString() in controller.get().texts() }
            vm.onExit()
            waitUntil("closed") { controller.get().isFinishing }
                waitUntil("room deleted") { online.getAllRoomsDevelop()!!.none { it.id == roomId } }
        } finally {
            store2.clear()
            scope.cancel()
        }
    }
}
