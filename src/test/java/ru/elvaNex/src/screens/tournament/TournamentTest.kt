package ru.elvaNex.src.screens.tournament

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.elvaNex.src.R
import ru.elvaNex.src.app
import ru.elvaNex.src.click
import ru.elvaNex.src.closeActivities
import ru.elvaNex.src.freshNick
import ru.elvaNex.src.openHome
import ru.elvaNex.src.screenModel
import ru.elvaNex.src.texts
import ru.elvaNex.src.waitUntil

@RunWith(RobolectricTestRunner::class)
class TournamentTest {
    @After
    fun close() = closeActivities()

    /** M9: a game's rating update shows in this week's table with the player's row; last week's top three load. */
    @Test
    fun gameRatingUpdateShowsInThisWeeksTournament() {
        val nick = freshNick("tour")
        val activity = openHome { setNickname(nick) }
        val repo = app.appContainer.settingsRepository
        val id = runBlocking { repo.userId.first() }
        // As the game's UpdateRatingAction does at the end of a network game
        assertTrue(runBlocking { app.appContainer.onlineProvider.updateUserRating(id, 37) })

        activity.click("Турнир")
        val vm = activity.screenModel<TournamentViewModel>()
        waitUntil("tournament loads") { vm.content.value is TournamentViewModel.ContentState.Data }
        val data = vm.content.value as TournamentViewModel.ContentState.Data
        assertEquals(id, data.users[data.indexUser].id)
        assertEquals(37, data.users[data.indexUser].tournament)
        assertEquals(data.users.sortedByDescending { it.tournament }.map { it.tournament }, data.users.map { it.tournament })
        assertTrue(data.bestUsers.size <= 3)
        assertEquals(data.bestUsers.sortedByDescending { it.tournament }, data.bestUsers)
        waitUntil("the player's row shows", shown = activity::texts) { nick in activity.texts() }
        // The info shows once: its flag is cleared after it shows (the store writes on its own thread)
        waitUntil("info shows") { app.getString(R.string.tournament_info) in activity.texts() }
        waitUntil("info flag cleared") { !runBlocking { repo.tournamentInfo.first() } }
    }
}
