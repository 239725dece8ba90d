/*
 * A Robolectric test of the profile screen that seeds the settings store in openHome's block, then
 * checks each statistic by reading the text that follows its label in the screen's text list. It
 * then exercises renaming. The edit button opens a dialog whose typed text must survive an
 * activity recreation. A rename through DialogEditNicknameViewModel.onNickEdited must reach both
 * the store and the server's user list. Once the server user is deleted, a rename must fail with a
 * toast, leave ProfileViewModel's dialog on Rename and keep the stored name.
 */
package ru.elvaNex.src.screens.profile

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import ru.elvaNex.src.auxiliary.DialogEditNicknameViewModel
import ru.elvaNex.src.auxiliary.StandsProvider
import ru.elvaNex.src.app
import ru.elvaNex.src.click
import ru.elvaNex.src.closeActivities
import ru.elvaNex.src.freshNick
import ru.elvaNex.src.game.GameViewModel
import ru.elvaNex.src.nodes
import ru.elvaNex.src.openHome
import ru.elvaNex.src.recreated
import ru.elvaNex.src.screenModel
import ru.elvaNex.src.tapAt
import ru.elvaNex.src.texts
import ru.elvaNex.src.typeText
import ru.elvaNex.src.waitUntil

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @After
    fun close() = closeActivities()

    /** M10: the profile shows the stored statistics and renames the player on the server and locally; a name being typed survives a rotation. */
    @Test
    fun profileShowsStatisticsAndRenamesThePlayer() {
        val nick = freshNick("prof")
        var activity = openHome {
            setNickname(nick); upReputation(42); upCoins(123); upTokens(4)
            // Five games with one win and one draw, so the profile must show 3 losses (5 − 1 − 1).
            repeat(5) { upGamesPlayed() }; upGamesWins(); upGamesDraws(); setBestGame(77)
            // Two pivo uses and one medovuha use give the 2, 1, 0 drink counts; two opened stands
            // show as "2/N", where N is StandsProvider.stands.size.
            upUsedPivos(); upUsedPivos(); upUsedMedovuhas(); addToOpenedStands(listOf(0, 1))
            // The best word is a Line of three Letters built from "кот"; the profile is expected
            // to show it letter by letter in capitals.
            setBestWord(GameViewModel.Line(0, 0, true, "кот", 9,
                "кот".mapIndexed { i, c -> GameViewModel.Letter(i, 0, 0, true, c, 0, 3) }))
        }
        val repo = app.appContainer.settingsRepository
        // The id is read before the screen opens; the profile shows it as "id: <id>" right after
        // the nickname.
        val id = runBlocking { repo.userId.first() }
        activity.click("Профиль")
        waitUntil("profile shows the stored statistics", shown = activity::texts) { activity.texts().containsAll(listOf(nick, "123", "К")) }
        fun statistics() {
            val t = activity.texts()
            // value() assumes a value is the text node right after its label; a missing label
            // gives indexOf −1 and so t[0], which fails the assertion and lets waitUntil retry.
            fun value(name: String) = t[t.indexOf(name) + 1]
            assertEquals("id: $id", value(nick))
            assertEquals("42", value("Репутация"))
            assertEquals("123", value("Монеты"))
            assertEquals("4", value("Жетоны"))
            assertEquals("2/${StandsProvider.stands.size}", value("Подставок собрано"))
            assertEquals(listOf("5", "1", "3", "1"), listOf("Партий сыграно", "Победы", "Поражения", "Ничьи").map(::value))
            assertEquals("77", value("Лучшая игра"))
            assertEquals(listOf("2", "1", "0"), listOf("Выпито пива", "Выпито медовухи", "Выпито сбитня").map(::value))
            assertTrue("best word shown", t.containsAll(listOf("К", "О", "Т")))
        }
        // Each statistic is its own flow from the store, read on the store's thread: they come one by one
        waitUntil("every statistic shows its stored value", shown = { runCatching { statistics() }.exceptionOrNull() }) {
            runCatching { statistics() }.isSuccess
        }

        // The edit button opens the rename dialog; the dialog's done button hands the name to onNickEdited
        val vm = activity.screenModel<ProfileViewModel>()
        tapEdit(activity)
        waitUntil("rename dialog opens") { "Введите ваше имя" in activity.texts() }
        // A name being typed survives a rotation (the bar starts on Home again)
        activity.typeText("Набираю")
        // recreated() returns a new activity, so the variable is reassigned; Profile is clicked
        // again because the screen starts on Home.
        activity = activity.recreated()
        activity.click("Профиль")
        // The only node with EditableText is taken to be the dialog's name field.
        fun field() = activity.nodes().first { it.config.contains(SemanticsProperties.EditableText) }.config[SemanticsProperties.EditableText].text
        waitUntil("the typed name is kept", shown = ::field) { field() == "Набираю" }
        val newNick = freshNick("renamed")
        // The done button's call is made directly, on the view model from the recreated activity.
        activity.screenModel<DialogEditNicknameViewModel>().onNickEdited(newNick)
        // A null dialog marks a finished, successful rename.
        waitUntil("rename completes") { vm.dialog.value == null }
        waitUntil("profile shows the new name") { newNick in activity.texts() }
        assertEquals(newNick, runBlocking { repo.nickname.first() })
        // single() fails unless the server lists exactly one user with this id.
        assertEquals(newNick, app.appContainer.onlineProvider.getAllUsersDevelop()!!.single { it.id == id }.nickname)

        // A name the server does not take keeps the dialog open and the old name
        app.appContainer.onlineProvider.deleteUser(id)
        tapEdit(activity)
        waitUntil("rename dialog opens") { "Введите ваше имя" in activity.texts() }
        activity.screenModel<DialogEditNicknameViewModel>().onNickEdited(freshNick("lost"))
        waitUntil("a toast tells the rename failed") { ShadowToast.getTextOfLatestToast() == "Не удалось сменить имя" }
        assertEquals(ProfileViewModel.DialogState.Rename, vm.dialog.value)
        assertEquals(newNick, runBlocking { repo.nickname.first() })
    }

    private fun tapEdit(activity: android.app.Activity) {
        // The edit button is the only node with Role.Button; single() throws if the screen shows
        // another.
        val edit = activity.nodes().single { it.config.getOrNull(SemanticsProperties.Role) == Role.Button }
        activity.tapAt(edit.boundsInRoot.center)
    }
}
