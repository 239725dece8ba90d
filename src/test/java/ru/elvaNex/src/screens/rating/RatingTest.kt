/*
 * Two Robolectric tests of the rating board. The first registers a second guest inside openHome's
 * setup, then resets the id so the player registers as a separate user. It checks the list is
 * sorted by reputation, descending, with indexUser on the player's row, then raises the player's
 * reputation and drags down to refresh. The second deletes the player on the server, expects the
 * load error, and checks that Retry registers a new id which becomes the player's row.
 */
package ru.elvaNex.src.screens.rating

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import androidx.compose.ui.geometry.Offset
import org.robolectric.RobolectricTestRunner
import ru.elvaNex.src.app
import ru.elvaNex.src.auxiliary.OnlineProvider
import ru.elvaNex.src.click
import ru.elvaNex.src.closeActivities
import ru.elvaNex.src.freshNick
import ru.elvaNex.src.openHome
import ru.elvaNex.src.screenModel
import ru.elvaNex.src.texts
import ru.elvaNex.src.touch
import ru.elvaNex.src.waitUntil

@RunWith(RobolectricTestRunner::class)
class RatingTest {
    @After
    fun close() = closeActivities()

    /** M8: two registered guests appear ordered by reputation with the player's row; pull to refresh reloads. */
    @Test
    fun ratingListsRegisteredPlayersInOrderWithOwnRow() {
        val other = freshNick("rateA")
        val nick = freshNick("rateB")
        var otherId = 0
        val activity = openHome {
            // Another guest registers first (its own device), with more reputation than the player
            setNickname(other); upReputation(30)
            // checkRegistration over the store being set up registers the current nickname; !!
            // fails the test if it returns null.
            otherId = OnlineProvider(this).checkRegistration()!!
            // An id of −1 makes the player register anew as a different user; reputation 30 − 20
            // leaves 10, and setRatingInfo(false) keeps the info dialog closed.
            setUserId(-1); setNickname(nick); upReputation(-20); setRatingInfo(false)
        }
        val repo = app.appContainer.settingsRepository
        val playerId = runBlocking { repo.userId.first() }
        activity.click("Доска почета")
        val vm = activity.screenModel<RatingViewModel>()
        waitUntil("rating loads") { vm.content.value is RatingViewModel.ContentState.Data }
        var data = vm.content.value as RatingViewModel.ContentState.Data
        // Only ratings are compared, so ties may come in any order.
        assertEquals(data.users.sortedByDescending { it.rating }.map { it.rating }, data.users.map { it.rating })
        assertEquals(playerId, data.users[data.indexUser].id)
        assertEquals(10, data.users[data.indexUser].rating)
        // The other guest, with 30, must rank above the player's 10.
        assertTrue(data.users.indexOfFirst { it.id == otherId } in 0 until data.indexUser)
        waitUntil("the player's row shows", shown = activity::texts) { nick in activity.texts() }
        assertEquals("the info was seen before", null, vm.dialog.value)

        // The player gains reputation, then pulls the list down: the refreshed list puts the player above
        runBlocking { repo.upReputation(30) }
        val w = activity.window.decorView.width / 2f
        val h = activity.window.decorView.height
        // Thirteen points down the centre, from 30% to 78% of the height, make the pull-down
        // gesture.
        activity.touch((0..12).map { Offset(w, h * (0.3f + 0.04f * it)) })
        waitUntil("pull to refresh reloads") {
            (vm.content.value as? RatingViewModel.ContentState.Data)?.let { it.users[it.indexUser].rating == 40 } == true
        }
        data = vm.content.value as RatingViewModel.ContentState.Data
        assertTrue(data.indexUser < data.users.indexOfFirst { it.id == otherId })
    }

    /** M8 error path: a player the server no longer knows sees the error; retry registers again. */
    @Test
    fun unknownPlayerGetsErrorAndRetryRegistersAgain() {
        val nick = freshNick("rateC")
        val activity = openHome { setNickname(nick); upReputation(3) }
        val repo = app.appContainer.settingsRepository
        val oldId = runBlocking { repo.userId.first() }
        // deleteUser reports whether the server removed the user.
        assertTrue(app.appContainer.onlineProvider.deleteUser(oldId))
        activity.click("Доска почета")
        waitUntil("the error shows") { "Ошибка загрузки" in activity.texts() }
        activity.click("Повторить")
        waitUntil("retry loads the list") { nick in activity.texts() }
        val data = activity.screenModel<RatingViewModel>().content.value as RatingViewModel.ContentState.Data
        val newId = runBlocking { repo.userId.first() }
        // A positive id unlike the old one shows the retry registered again.
        assertTrue(newId > 0 && newId != oldId)
        assertEquals(newId, data.users[data.indexUser].id)
    }
}
