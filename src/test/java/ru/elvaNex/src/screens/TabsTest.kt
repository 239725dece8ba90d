/*
 * Opens the home screen with a fresh nickname and some reputation, then clicks each tab of the bar
 * by its label. After each click it waits for text that only that tab shows.
 */
package ru.elvaNex.src.screens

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
import ru.elvaNex.src.texts
import ru.elvaNex.src.waitUntil

@RunWith(RobolectricTestRunner::class)
class TabsTest {
    @After
    fun close() = closeActivities()

    /** M8-M11: each tab of the bar opens and shows its own content. */
    @Test
    fun eachTabOpensFromTheBar() {
        // The rating and profile checks look for this nickname among the screen's texts.
        val nick = freshNick("tabs")
        val activity = openHome {
            setNickname(nick)
            upReputation(5)
        }
        activity.click("Доска почета")
        waitUntil("rating shows the player's row", shown = activity::texts) { nick in activity.texts() }
        waitUntil("rating shows its info") { app.getString(R.string.rating_info) in activity.texts() }

        activity.click("Профиль")
        // The profile must show both its statistics heading and the player's nickname.
        waitUntil("profile shows the player's statistics") { activity.texts().containsAll(listOf("Общая статистика", nick)) }

        activity.click("Турнир")
        waitUntil("tournament shows its info") { app.getString(R.string.tournament_info) in activity.texts() }

        activity.click("Кутёж")
        // The stage title and the one-time info are awaited separately, since either may appear
        // first.
        waitUntil("carousing shows its stages") { "Тихоня" in activity.texts() }
        waitUntil("carousing shows its info") { app.getString(R.string.carousing_info) in activity.texts() }
    }
}
