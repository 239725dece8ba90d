/*
 * Runs OnlineProvider against a live PostgreSQL database. It covers registration, nicknames,
 * rating and weekly tournament scores, the two-player room handshake, saving and picking
 * chronicles, server settings, and the results when the database cannot be reached. Each test
 * starts from cleared local settings and ensured server tables. Each removes the users, rooms,
 * chronicles or settings it made in a finally block, so the next run sees the same server state.
 * Extra players are separate OnlineProvider instances, each with its own settings store launched
 * in storeScope, and that scope is cancelled after every test. Room tests run the host's session
 * creation, which waits for an opponent, in async on Dispatchers.IO and learn its progress through
 * a CompletableDeferred completed from the step callback.
 */
package ru.elvaNex.src.auxiliary

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.elvaNex.src.app
import ru.elvaNex.src.auxiliary.OnlineProvider.CheckRoomResult
import ru.elvaNex.src.auxiliary.OnlineProvider.CreatingGameResult
import ru.elvaNex.src.auxiliary.OnlineProvider.CreatingGameStep
import ru.elvaNex.src.auxiliary.OnlineProvider.FindingChronicsResult
import ru.elvaNex.src.auxiliary.OnlineProvider.UpdateRoomResult
import ru.elvaNex.src.clearSettings
import ru.elvaNex.src.createServerTables
import ru.elvaNex.src.game.GameViewModel
import ru.elvaNex.src.otherSettings
import ru.elvaNex.src.sql
import java.time.LocalDate
import java.time.ZoneId

/** OnlineProvider as AppContainer builds it, against the local PostgreSQL (wordbyword.db.url). */
@RunWith(RobolectricTestRunner::class)
class OnlineProviderTest {
    /**
     * A getter rather than a stored value: every access reads app.appContainer anew.
     */
    private val op get() = app.appContainer.onlineProvider
    private val repo get() = app.appContainer.settingsRepository
    /**
     * Hosts the extra players' settings stores. SupervisorJob keeps one failing child from
     * cancelling the rest, and tearDown cancels the whole scope after each test.
     */
    private val storeScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * The host's mods. Both players get these back in their CreatedGame, even though the guest
     * passes "000_111_222_333" (compare the guest's call with the two CreatedGame assertions).
     */
    private val mods = "021_351_102_413"

    @Before
    fun setUp() {
        // Local settings are wiped first so the reputation, stand and user id set below start from
        // known values.
        app.clearSettings()
        app.createServerTables()
    }

    @After
    fun tearDown() = storeScope.cancel()

    /** A second player's provider with its own settings store, as on another phone. */
    private fun otherProvider() = app.otherSettings(storeScope).let { it to OnlineProvider(it) }

    @Test
    fun userRegisteredRenamedRatedAndListed() = runBlocking {
        repo.upReputation(40)
        repo.setStand(3)
        // Returns the server id, or null when the server cannot be reached (see
        // unreachableServerGivesErrorResults). The !! stops the test at once in that case. The
        // checks below show that registration also stores the id locally, sets userChecked and
        // records the day of year.
        val id = op.checkRegistration()!!
        try {
            assertEquals(id, repo.userId.first())
            assertTrue(op.userChecked.value)
            // The stored day is the day of year in the Europe/Moscow zone, not the device's zone.
            assertEquals(LocalDate.now(ZoneId.of("Europe/Moscow")).dayOfYear, repo.dayFromServer.first())

            val nick = "Тестер$id"
            assertEquals(OnlineProvider.ChangeNicknameResult.Success, op.changeNickname(id, nick))
            assertTrue(op.updateUserRating(id, 7))
            // Writes a huge score into the tournaments slot numbered by the week of a date seven
            // days back. That is the previous week, so getTournamentBestPlayers must rank this
            // user first while getTournament still shows only this week's 7.
            sql("UPDATE tavern_users SET tournaments[EXTRACT(WEEK FROM CURRENT_DATE - INTERVAL '7 days')::int] = 1000000000 WHERE id = ?", id)

            // The row carries the stand 3 and reputation 40 set locally before registration, so
            // registration sends them. The rating column stays 40 after the +7, which went only to
            // the week's tournament score.
            val rated = op.getRating()!!.single { it.id == id }
            assertEquals(listOf(nick, 3, 40), listOf(rated.nickname, rated.stand, rated.rating))
            assertEquals(7, op.getTournament()!!.single { it.id == id }.tournament)
            val best = op.getTournamentBestPlayers()!!
            // At most three best players, taken from the week the score above was written into.
            assertTrue(best.size <= 3)
            assertEquals(listOf(id, 1000000000), best.first().let { listOf(it.id, it.tournament) })

            // A week's score never goes below zero, and a zero score leaves the week's list
            assertTrue(op.updateUserRating(id, -100))
            assertTrue(op.getTournament()!!.none { it.id == id })

            // A user the server no longer knows: the local id is dropped so the app registers again
            op.deleteUser(id)
            assertEquals(OnlineProvider.ChangeNicknameResult.Error, op.changeNickname(id, nick))
            assertEquals(-1, repo.userId.first())
        } finally {
            // Runs even after the user was deleted above, so deleting an id twice is expected not
            // to throw.
            op.deleteUser(id)
        }
    }

    @Test
    fun twoPlayersMeetInRoomExchangeRoundAndCancel() = runBlocking {
        // a uses the app's settings store and b its own, so the two register as different users.
        val a = op
        val b = otherProvider().second
        val idA = a.checkRegistration()!!
        val idB = b.checkRegistration()!!
        try {
            val waiting = CompletableDeferred<Unit>()
            // The host's call does not return until an opponent joins, so it runs concurrently.
            // The callback completes waiting once the host's room is waiting for an opponent.
            val host = async(Dispatchers.IO) {
                a.createGameSession(idA, "Первый", 1, 3, mods) { if (it == CreatingGameStep.WaitingOpponent) waiting.complete(Unit) }
            }
            // Waiting here makes sure the host's room exists before the guest looks for one, so
            // the guest joins it rather than waiting on a room of its own.
            withTimeout(15_000) { waiting.await() }
            val guest = withTimeout(15_000) { withContext(Dispatchers.IO) { b.createGameSession(idB, "Второй", 2, 5, "000_111_222_333") {} } }
            val hostGame = (withTimeout(15_000) { host.await() } as CreatingGameResult.Success).data
            val guestGame = (guest as CreatingGameResult.Success).data
            val room = hostGame.id
            // CreatedGame holds the room id, the player's own number (1 for the host, 2 for the
            // guest), the players as "id&nickname&number" with the caller first, the host's 3 (the
            // guest passed 5) and the host's mods.
            assertEquals(GameViewModel.CreatedGame(room, 1, listOf("$idA&Первый&1", "$idB&Второй&2"), 3, mods), hostGame)
            assertEquals(GameViewModel.CreatedGame(room, 2, listOf("$idB&Второй&2", "$idA&Первый&1"), 3, mods), guestGame)

            // A check only reports what an update with the same two leading numbers wrote. Before
            // a writes (1, 1) it sees OldData; after, it sees NewData(2, "слово"). Then b writes
            // (2, 1) and a reads NewData(0, "кот").
            assertEquals(CheckRoomResult.OldData, b.checkRoomUpdated(room, 1, 1))
            assertEquals(UpdateRoomResult.Success, a.updateRoom(room, 1, 1, 2, "слово"))
            assertEquals(CheckRoomResult.NewData(2, "слово"), b.checkRoomUpdated(room, 1, 1))
            assertEquals(UpdateRoomResult.Success, b.updateRoom(room, 2, 1, 0, "кот"))
            assertEquals(CheckRoomResult.NewData(0, "кот"), a.checkRoomUpdated(room, 2, 1))
            assertEquals(UpdateRoomResult.Success, b.updateRoomEmpty(room))

            // Once the room is deleted, every room call reports NotFound, not Error. Error is kept
            // for a failed connection (see the unreachable-server test).
            assertTrue(a.deleteRoom(room))
            assertEquals(CheckRoomResult.NotFound, b.checkRoomUpdated(room, 1, 2))
            assertEquals(UpdateRoomResult.NotFound, b.updateRoom(room, 2, 2, 1, "дом"))
            assertEquals(UpdateRoomResult.NotFound, b.updateRoomEmpty(room))

            // Cancelling the wait removes the room made for it
            val waitingAgain = CompletableDeferred<Unit>()
            val again = async(Dispatchers.IO) {
                a.createGameSession(idA, "Первый", 1, 3, mods) { if (it == CreatingGameStep.WaitingOpponent) waitingAgain.complete(Unit) }
            }
            withTimeout(15_000) { waitingAgain.await() }
            // Cancelling makes the pending call return Canceled, and the next assertion checks
            // that no room whose player1 starts with this user's id remains.
            a.stopCreatingGameSession()
            assertEquals(CreatingGameResult.Canceled, withTimeout(15_000) { again.await() })
            assertTrue(a.getAllRoomsDevelop()!!.none { it.player1.startsWith("$idA&") })
        } finally {
            // Stopped again so a session left waiting by a failed assertion ends too. With nothing
            // pending, the call is expected to do nothing.
            a.stopCreatingGameSession()
            a.deleteUser(idA)
            b.deleteUser(idB)
        }
    }

    @Test
    fun chronicleSavedAtOnlineEndIsPickedByAnotherUser() = runBlocking {
        val a = op
        val b = otherProvider().second
        val (cRepo, c) = otherProvider()
        val idA = a.checkRegistration()!!
        val idB = b.checkRegistration()!!
        val idC = c.checkRegistration()!!
        val players = listOf("$idA&Первый&1", "$idB&Второй&2")
        // Six rounds with indices 0 to 5, standing for a finished game.
        val rounds = listOf("кот", "мир", "слово", "театр", "корова", "машина").mapIndexed { i, w -> GameViewModel.Round(i, w) }
        // The content as the room's creator holds it after the sixth round
        val content = GameViewModel.Content.getPlayContentInstance(
            77, GameViewModel.GameRegim.MultiplayerOnline, 1, 3, mods, players, 6, GameViewModel.COUNT_LETTERS, emptyList()
        ).copy(rounds = rounds, round = 6)
        a.sendChronics(content)
        // idA is newly registered, so exactly one chronicle has its player1.
        val saved = a.getAllChronicsDevelop()!!.single { it.player1 == players[0] }
        try {
            var picked: GameViewModel.CreatedGame? = null
            // getChronic can return a different chronicle on each call, so it is asked up to 101
            // times until the saved one turns up. Once it is found, the remaining iterations do
            // nothing.
            repeat(101) {
                if (picked == null) (c.getChronic(idC, "Третий", 4) as FindingChronicsResult.Success).data.takeIf { it.id == saved.id }?.let { picked = it }
            }
            // C's own entry comes first, followed by the chronicle's first player. The id, the 3,
            // the mods and all six rounds come back as saved.
            assertEquals(GameViewModel.CreatedGame(saved.id, 1, listOf("$idC&Третий&4", players[0]), 3, mods, rounds), picked)
            // Picking records the id as completed in C's own store, and the played count on the
            // server goes from 0 to 1.
            assertTrue(saved.id in cRepo.chronicsCompleted.first())
            assertEquals(1, a.getAllChronicsDevelop()!!.single { it.id == saved.id }.played)

            // A player is never offered his own game; once all are played, Failure
            while (true) {
                // Each success is recorded as completed for B, as it was for C above, so the
                // candidates run out. The end is Failure, not Error.
                val r = b.getChronic(idB, "Второй", 2)
                if (r !is FindingChronicsResult.Success) { assertEquals(FindingChronicsResult.Failure, r); break }
                assertNotEquals(saved.id, r.data.id)
            }
        } finally {
            // Chronicles and users are deleted by id, so provider a can remove all three players.
            a.deleteChronic(saved.id)
            listOf(idA, idB, idC).forEach { a.deleteUser(it) }
        }
    }

    @Test
    fun serverSettingsRead() {
        // Each add returns true only when it inserted the key. A value already on the server is
        // kept and only checked to parse as an Int.
        val addedAds = op.addSettAdsType()
        val addedVers = op.addSettAppMinVers()
        val ads = op.getSett(OnlineProvider.PARAMETER_ADS_TYPE)!!
        val vers = op.getSett(OnlineProvider.PARAMETER_MIN_VERS)!!
        try {
            // The values the game parses: the ads type and the minimum app version
            if (addedAds) assertEquals(0, ads.value.toInt()) else ads.value.toInt()
            if (addedVers) assertEquals(1, vers.value.toInt()) else vers.value.toInt()
            // The key now exists, so a second add is refused.
            assertFalse(op.addSettAdsType())
            assertNull(op.getSett("no_such_key"))
        } finally {
            // Only keys this test added are deleted, so settings already on the server stay.
            if (addedAds) op.deleteSett(ads.id)
            if (addedVers) op.deleteSett(vers.id)
        }
    }

    @Test
    fun unreachableServerGivesErrorResults() = runBlocking {
        // The original URL is kept to be restored in finally.
        val url = System.getProperty("wordbyword.db.url")
        // The provider reads this property when it connects, so pointing it at port 1 on the local
        // host is enough to make every call fail.
        System.setProperty("wordbyword.db.url", "jdbc:postgresql://127.0.0.1:1/x?user=x")
        try {
            // A nonzero local id makes checkRegistration try to check an existing user.
            repo.setUserId(12345)
            assertNull(op.checkRegistration())
            assertFalse(op.userChecked.value)
            assertEquals(OnlineProvider.ChangeNicknameResult.Error, op.changeNickname(12345, "Никто"))
            assertFalse(op.updateUserRating(12345, 1))
            // A failed connection keeps the local id (only an unknown user drops it)
            assertEquals(12345, repo.userId.first())
            assertNull(op.getRating())
            assertNull(op.getTournament())
            assertNull(op.getTournamentBestPlayers())
            assertEquals(CreatingGameResult.Error, op.createGameSession(12345, "Никто", 0, 3, mods) {})
            assertEquals(UpdateRoomResult.Error, op.updateRoom(1, 1, 1, 0, "кот"))
            assertEquals(UpdateRoomResult.Error, op.updateRoomEmpty(1))
            assertEquals(CheckRoomResult.Error, op.checkRoomUpdated(1, 2, 1))
            assertFalse(op.deleteRoom(1))
            // sendChronics returns nothing; the test only shows that it does not throw.
            op.sendChronics(GameViewModel.Content.getPreparingInstance())
            assertEquals(FindingChronicsResult.Error, op.getChronic(12345, "Никто", 0))
            assertNull(op.getSett(OnlineProvider.PARAMETER_MIN_VERS))

            // With id 0, registration also fails without a server, and the 0 is left in place.
            repo.setUserId(0)
            assertNull(op.checkRegistration())
            assertEquals(0, repo.userId.first())
        } finally {
            // The property is restored exactly, cleared if it was absent before, so later tests in
            // the same JVM connect again.
            if (url == null) System.clearProperty("wordbyword.db.url") else System.setProperty("wordbyword.db.url", url)
        }
    }
}
