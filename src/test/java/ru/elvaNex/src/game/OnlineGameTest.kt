/*
 * Plays two GameViewModels in one JVM, each with its own settings store and OnlineProvider,
 * against a room table on a local PostgreSQL server. meet() builds player 1's model and waits
 * until it shows the opponent-waiting dialog before building player 2's, so player 2 joins the
 * room player 1 made instead of opening its own. The tests then drive both models through their
 * public actions and poll their state with waitUntil. Every test starts from cleared settings and
 * freshly created server tables, and tearDown clears both ViewModelStores and cancels the scope
 * behind player 2's settings.
 */
package ru.elvaNex.src.game

import androidx.lifecycle.ViewModelStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.elvaNex.src.app
import ru.elvaNex.src.auxiliary.OnlineProvider
import ru.elvaNex.src.clearSettings
import ru.elvaNex.src.createServerTables
import ru.elvaNex.src.game.GamePlay.gameViewModel
import ru.elvaNex.src.game.GamePlay.waitRoundDone
import ru.elvaNex.src.game.GamePlay.writeBestWord
import ru.elvaNex.src.game.GameViewModel.DialogState
import ru.elvaNex.src.game.GameViewModel.GameRegim
import ru.elvaNex.src.modules.SettingsRepository
import ru.elvaNex.src.otherSettings
import ru.elvaNex.src.waitUntil

/**
 * G3: two players, each with its own OnlineProvider and settings store as on two phones, play through
 * tavern_rooms on the local PostgreSQL with the app's GameViewModel.
 */
@RunWith(RobolectricTestRunner::class)
class OnlineGameTest {
    /**
     * SupervisorJob keeps one failing child from cancelling the others in this scope, which backs
     * player 2's settings store until tearDown.
     */
    private val storeScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Getters re-read the app container on each access; player 2's settings and provider are built
     * once, when the test instance is created.
     */
    private val settings1 get() = app.appContainer.settingsRepository
    private val online1 get() = app.appContainer.onlineProvider
    private val settings2: SettingsRepository = app.otherSettings(storeScope)
    private val online2 = OnlineProvider(settings2)
    /**
     * A store per player, so clearing one ends only that player's view model, as closing its
     * activity would.
     */
    private val store1 = ViewModelStore()
    private val store2 = ViewModelStore()

    @Before
    fun setUp() {
        app.clearSettings()
        app.createServerTables()
    }

    @After
    fun tearDown() {
        // The stores are cleared before storeScope is cancelled, so player 2's settings store is
        // still backed while its view model is cleared.
        store1.clear()
        store2.clear()
        storeScope.cancel()
    }

    /** Player 1 opens an online game and waits at a new table; then player 2 opens one and joins that table. */
    private fun meet(): Pair<GameViewModel, GameViewModel> {
        val vm1 = app.gameViewModel(store1, GameRegim.MultiplayerOnline)
        waitUntil("player 1 waiting") { vm1.dialog.value == DialogState.Loading(message = "Ожидание оппонента") }
        val vm2 = app.gameViewModel(store2, GameRegim.MultiplayerOnline, online2, settings2)
        waitUntil("both at the table") { listOf(vm1, vm2).all { it.content.value.gameReady && it.dialog.value == null } }
        val c1 = vm1.content.value
        val c2 = vm2.content.value
        assertEquals(c1.roomId, c2.roomId)
        // The creator is index 1 and the joiner index 2, and each sees itself at players[0], so
        // the two player lists are mirror images.
        assertEquals(1 to 2, c1.myInd to c2.myInd)
        assertEquals(c1.players.map { it.player }, c2.players.map { it.player }.reversed())
        // single fails unless exactly one server room carries this id.
        val room = online1.getAllRoomsDevelop()!!.single { it.id == c1.roomId }
        assertEquals(c1.players[0].player to c2.players[0].player, room.player1 to room.player2)
        assertEquals(c1.mods to c1.mood, c2.mods to c2.mood)
        // The turn timer runs on both sides.
        waitUntil("timer running") { listOf(vm1, vm2).all { it.content.value.seconds in 1..98 } }
        return vm1 to vm2
    }

    private fun closeEvent(vm: GameViewModel): () -> Boolean {
        var closed = false
        // Dispatchers.Unconfined runs the collector at once, up to its first suspension, so it is
        // already waiting on the event before onExit is called.
        CoroutineScope(Dispatchers.Unconfined).launch { vm.eventCloseActivity.first(); closed = true }
        return { closed }
    }

    @Test
    fun twoPlayersPlayToOneResultTheyAgreeOnAndExitLeavesNoRoom() {
        val (vm1, vm2) = meet()
        val roomId = vm1.content.value.roomId
        val dictionary = runBlocking { app.appContainer.assetsRepository.dictionary() }
        val written = mutableListOf<GameViewModel.Round>()
        // After each round both sides wait until the next round is open, so neither writes ahead
        // of the other.
        for (round in 1..6) {
            val line1 = vm1.writeBestWord(dictionary)
            // Kept as (line, word) pairs to compare with the rounds the model stores and the
            // rounds string of the chronicle.
            written += GameViewModel.Round(line1, vm1.content.value.players[0].lines[line1].word)
            vm2.writeBestWord(dictionary)
            waitRoundDone(vm1, round)
            waitRoundDone(vm2, round)
        }
        val end1 = (vm1.dialog.value as DialogState.EndGame).data
        val end2 = (vm2.dialog.value as DialogState.EndGame).data
        assertEquals(GameViewModel.EndGameTypes.EndGame to GameViewModel.EndGameTypes.EndGame, end1.type to end2.type)
        // Each side saw the other's words, so both count the same two scores.
        for ((a, b) in listOf(vm1 to vm2, vm2 to vm1))
            assertEquals(a.content.value.players[0].lines.map { it.word }, b.content.value.players[1].lines.map { it.word })
        // Each side lists its own score first: player 1's score1 must equal player 2's score2.
        assertEquals(end1.score1 to end1.score2, end2.score2 to end2.score1)
        // One winner both agree on (or a draw on both sides), in the results each side keeps.
        val stats = { s: SettingsRepository -> runBlocking { s.gamesWins.first() to s.gamesDraws.first() } }
        // Pairs are (wins to draws) for player 1, then player 2; with end1 at 40 to 30 the
        // expected value is (1 to 0) to (0 to 0).
        val expected = when {
            end1.score1 > end1.score2 -> (1 to 0) to (0 to 0)
            end1.score1 < end1.score2 -> (0 to 0) to (1 to 0)
            else -> (0 to 1) to (0 to 1)
        }
        assertEquals(expected, stats(settings1) to stats(settings2))
        // The first player keeps the rounds it wrote; with more than 50 points they are saved as a chronicle.
        assertEquals(written, vm1.content.value.rounds)
        val player1 = vm1.content.value.players[0].player
        val saved = { online1.getAllChronicsDevelop()!!.filter { it.player1 == player1 } }
        // With 50 points or fewer nothing should be saved; the one-second pause gives a save time
        // to show before asserting none.
        if (end1.score1 > 50) waitUntil("chronicle saved") { saved().isNotEmpty() } else Thread.sleep(1000)
        try {
            assertEquals(if (end1.score1 > 50) 1 else 0, saved().size)
            saved().firstOrNull()?.let { c ->
                assertEquals(vm2.content.value.players[0].player, c.player2)
                assertEquals(written.joinToString("&") { "${it.indLine}${it.word}" }, c.rounds)
            }
        } finally {
            // Deleting in finally removes this test's chronicles from the server even when an
            // assertion fails.
            saved().forEach { online1.deleteChronic(it.id) }
        }

        val closed1 = closeEvent(vm1)
        val closed2 = closeEvent(vm2)
        vm1.onExit()
        vm2.onExit()
        waitUntil("both closed") { closed1() && closed2() }
        waitUntil("room deleted") { online1.getAllRoomsDevelop()!!.none { it.id == roomId } }
    }

    @Test
    fun opponentLeavingGivesTheOneWhoStaysAWin() {
        val (vm1, vm2) = meet()
        val roomId = vm1.content.value.roomId
        val closed2 = closeEvent(vm2)
        vm2.onExit()
        waitUntil("player 2 closed") { closed2() }
        // Clearing player 2's store after its close event stands for its activity finishing.
        store2.clear()
        waitUntil("room deleted") { online1.getAllRoomsDevelop()!!.none { it.id == roomId } }
        // Player 1's room check (every 5 s of the turn timer) finds the table gone.
        waitUntil("player 1 result") { vm1.dialog.value is DialogState.EndGame }
        val end = (vm1.dialog.value as DialogState.EndGame).data
        assertEquals(GameViewModel.EndGameTypes.OpponentLeft, end.type)
        assertEquals(1, runBlocking { settings1.gamesWins.first() })
    }

    @Test
    fun leavingTheTableBeforeAnOpponentComesLeavesNoRoom() {
        val vm1 = app.gameViewModel(store1, GameRegim.MultiplayerOnline)
        waitUntil("player 1 waiting") { vm1.dialog.value == DialogState.Loading(message = "Ожидание оппонента") }
        // Player strings begin with the user id and "&", so this prefix matches rooms whose first
        // player is this user.
        val player1 = "${runBlocking { settings1.userId.first() }}&"
        assertTrue(online1.getAllRoomsDevelop()!!.any { it.player1.startsWith(player1) })
        // Closing the waiting dialog: stopGameCreating(), then the activity finishes.
        vm1.stopGameCreating()
        // Clearing the store after stopGameCreating stands for the activity finishing after the
        // waiting dialog is closed.
        store1.clear()
        waitUntil("room deleted") { online1.getAllRoomsDevelop()!!.none { it.player1.startsWith(player1) } }
    }
}
