/*
 * Plays the chronicle mode of GameViewModel against the local PostgreSQL. A chronicle is saved the
 * way an online game's end saves one; a new game must pick it, replay the opponent's words on the
 * right lines, and settle reputation, statistics and server ratings. setUp clears local settings,
 * ensures the server tables and adds app_min_vers if it is missing, because the game checks that
 * setting before it starts. saveChronicle marks every other chronicle as completed so the game can
 * pick only the one under test. Each test clears its ViewModelStores and deletes its chronicle in
 * finally.
 */
package ru.elvaNex.src.game

import androidx.lifecycle.ViewModelStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.elvaNex.src.app
import ru.elvaNex.src.auxiliary.MoodProvider
import ru.elvaNex.src.auxiliary.OnlineProvider
import ru.elvaNex.src.clearSettings
import ru.elvaNex.src.createServerTables
import ru.elvaNex.src.game.GamePlay.gameViewModel
import ru.elvaNex.src.game.GamePlay.waitRoundDone
import ru.elvaNex.src.game.GamePlay.writeBestWord
import ru.elvaNex.src.game.GameViewModel.DialogState
import ru.elvaNex.src.game.GameViewModel.GameRegim
import ru.elvaNex.src.sql
import ru.elvaNex.src.waitUntil

/** G2: a chronicle game (GameViewModel as GameViewModelFactory builds it) against the local PostgreSQL. */
@RunWith(RobolectricTestRunner::class)
class ChroniclesGameTest {
    private val online get() = app.appContainer.onlineProvider
    private val settings get() = app.appContainer.settingsRepository

    @Before
    fun setUp() {
        app.clearSettings()
        app.createServerTables()
        // Added only when missing, so an existing value is kept. The first test reads this setting
        // with !!.
        if (online.getSett(OnlineProvider.PARAMETER_MIN_VERS) == null) online.addSettAppMinVers()
    }

    /**
     * Saves a chronicle the way the game does at the end of an online game (OnlineProvider.sendChronics of the
     * first player's content): [opponent] wrote [rounds]. Marks every other chronicle as played so getChronic
     * picks this one. Returns its id.
     */
    private fun saveChronicle(opponent: String, rounds: List<GameViewModel.Round>): Int {
        // The opponent's entry comes first, as the creator's content holds it; "0&Другой&1" fills
        // the second player's place.
        online.sendChronics(
            GameViewModel.Content.getPlayContentInstance(
                0, GameRegim.MultiplayerOnline, 1, MoodProvider.MOOD_QUIET, "131_241_342_443",
                listOf(opponent, "0&Другой&1"), 6, GameViewModel.COUNT_LETTERS, rounds
            )
        )
        val all = online.getAllChronicsDevelop()!!
        // The opponent name carries a per-run suffix; the highest id picks the newest of its
        // chronicles.
        val id = all.filter { it.player1 == opponent }.maxOf { it.id }
        // Every other chronicle is marked completed, leaving only this one to pick.
        runBlocking { settings.setChronicsCompleted(all.map { it.id } - id) }
        return id
    }

    /** The checks before a chronicle game: an app older than app_min_vers asks for an update; no new chronicle says so. */
    @Test
    fun tooOldAppOrNoNewChronicleStopsBeforeTheGame() {
        val sett = online.getSett(OnlineProvider.PARAMETER_MIN_VERS)!!
        // Six empty rounds are enough because this game never starts.
        val id = saveChronicle("0&Гость${System.nanoTime() % 100000}&2", List(6) { GameViewModel.Round(it, "") })
        val stores = List(2) { ViewModelStore() }
        try {
            // The raised value is restored right after the first check and again in finally.
            online.updateSett(sett.copy(value = "6"))
            val old = app.gameViewModel(stores[0], GameRegim.MultiplayerChronics)
            waitUntil("update dialog") { old.dialog.value is DialogState.NeedAppUpdate }
            assertFalse(old.content.value.gameReady)
            // The version check stops the game before a chronicle is picked, so nothing is marked
            // completed.
            assertFalse(id in runBlocking { settings.chronicsCompleted.first() })

            online.updateSett(sett)
            // With every chronicle marked completed, the game finds none to play.
            runBlocking { settings.setChronicsCompleted(online.getAllChronicsDevelop()!!.map { it.id }) }
            val none = app.gameViewModel(stores[1], GameRegim.MultiplayerChronics)
            waitUntil("no-chronicle dialog") { none.dialog.value is DialogState.NotChronics }
            assertFalse(none.content.value.gameReady)
        } finally {
            // Clearing a store clears the view models it holds.
            stores.forEach { it.clear() }
            online.updateSett(sett)
            online.deleteChronic(id)
        }
    }

    @Test
    fun chronicleReplaysOpponentToWinThatUpdatesReputationRatingAndKeepsLiveRoomOnExit() {
        // nanoTime % 100000 gives a suffix of up to five digits, so each run saves under a new
        // opponent name.
        val opponent = "0&Гость${System.nanoTime() % 100000}&2"
        // The opponent wrote two short words (rounds 1 and 4) and left the other rounds empty.
        val rounds = listOf(
            GameViewModel.Round(0, "ток"), GameViewModel.Round(1, ""), GameViewModel.Round(2, ""),
            GameViewModel.Round(5, "ил"), GameViewModel.Round(3, ""), GameViewModel.Round(4, "")
        )
        val chronicId = saveChronicle(opponent, rounds)
        var roomInserted = false
        val store = ViewModelStore()
        try {
            val vm = app.gameViewModel(store, GameRegim.MultiplayerChronics)
            // Ready content with no dialog open means the chronicle has loaded and nothing is
            // waiting on the player.
            waitUntil("chronicle loaded") { vm.content.value.gameReady && vm.dialog.value == null }
            val userId = runBlocking { settings.userId.first() }
            with(vm.content.value) {
                // The game takes the chronicle's id as its room id, which is what the exit check
                // below depends on.
                assertEquals(chronicId, roomId)
                assertEquals(opponent, players[1].player)
                assertEquals(rounds, this.rounds)
            }
            assertTrue(chronicId in runBlocking { settings.chronicsCompleted.first() })

            val dictionary = runBlocking { app.appContainer.assetsRepository.dictionary() }
            for (round in 1..6) {
                // The dictionary-best word is written for this player, then the test waits until
                // the round finishes.
                vm.writeBestWord(dictionary)
                waitRoundDone(vm, round)
                // The opponent's word of this round stands written on its line.
                val line = vm.content.value.players[1].lines[rounds[round - 1].indLine]
                assertTrue(line.complete)
                assertEquals(rounds[round - 1].word, line.word)
            }
            val end = (vm.dialog.value as DialogState.EndGame).data
            val me = vm.content.value.players[0]
            val opp = vm.content.value.players[1]
            assertEquals(GameViewModel.EndGameTypes.EndGame, end.type)
            assertEquals(me.score, end.score1)
            assertEquals(opp.lines.sumOf { it.score }, end.score2)
            assertTrue("my ${end.score1} against ${end.score2}", end.score1 > end.score2)
            // Win: own score plus three times the margin.
            val ratingUp = end.score1 + (end.score1 - end.score2) * 3
            assertEquals(ratingUp, end.ratingUp)
            // Carousing grows by the game score; the value stored at index 0 is capped at 200.
            assertEquals(end.score1, end.carousingUp)
            runBlocking {
                assertEquals(ratingUp, settings.reputation.first())
                assertEquals(1, settings.gamesWins.first())
                assertEquals(1, settings.gamesPlayed.first())
                assertEquals(end.score1, settings.bestGame.first())
                // The best word stored is this player's highest-scoring line.
                assertEquals(me.lines.maxOf { it.score }, settings.bestWord.first()!!.score)
                assertEquals(minOf(end.score1, 200), settings.carousing.first().first { it.ind == 0 }.value)
            }
            // Local reputation started at 0, so the server's rating and this week's tournament
            // score must both equal ratingUp.
            waitUntil("rating row updated") {
                online.getRating()?.any { it.id == userId && it.rating == ratingUp } == true &&
                    online.getTournament()?.any { it.id == userId && it.tournament == ratingUp } == true
            }

            // Exit: a live room that happens to have the chronicle's id is another game's and stays.
            roomInserted = sql(
                "INSERT INTO tavern_rooms (id, player_1, player_2, mood, mods) VALUES (?, '1&А&0', '2&Б&0', 203, '') " +
                    "ON CONFLICT (id) DO NOTHING", chronicId
            ) == 1
            var closed = false
            // The collector starts on Dispatchers.Unconfined before onExit, so the one-shot close
            // event cannot be missed.
            val collector = CoroutineScope(Dispatchers.Unconfined).launch { vm.eventCloseActivity.first(); closed = true }
            vm.onExit()
            waitUntil("activity closed") { closed }
            collector.cancel()
            // Gives any room deletion started by the exit time to finish before checking that the
            // room remains.
            Thread.sleep(1500)
            assertTrue(online.getAllRoomsDevelop()!!.any { it.id == chronicId })
        } finally {
            store.clear()
            // The room is deleted only if this test inserted it. When ON CONFLICT left an existing
            // room in place, that room belongs to someone else and stays.
            if (roomInserted) online.deleteRoom(chronicId)
            online.deleteChronic(chronicId)
        }
    }
}
