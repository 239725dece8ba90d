package ru.elvaNex.src

import android.media.AudioManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import ru.elvaNex.src.screens.home.now
import ru.elvaNex.src.screens.home.repo
import ru.elvaNex.src.screens.home.tapImageButton

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class MainActivityTest {

    @After
    fun close() = closeActivities()

    /** M1: the main screen opens with the five-tab bar and menu music; a tap on a tab switches the screen. */
    @Test
    fun mainScreenShowsFiveTabsAndSwitchesThem() {
        // Robolectric's media player plays any source it is told the length of.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val activity = openHome()
        val tabs = listOf("Главная", "Доска почета", "Профиль", "Турнир", "Кутёж")
        assertTrue(activity.texts().containsAll(tabs))
        val audio = shadowOf(activity.getSystemService(AudioManager::class.java))
        // The music starts once its volume setting has come from the store (its own thread)
        waitUntil("menu music asks for audio focus") { audio.lastAudioFocusRequest != null }

        fun selectedTab() = activity.nodes().single { it.config.getOrNull(SemanticsProperties.Selected) == true }
            .let { tab -> tabs.single { tab.boundsInRoot.contains(activity.node(it).boundsInRoot.center) } }
        assertEquals("Главная", selectedTab())
        activity.click("Профиль")
        activity.waitFor("Общая статистика")
        assertEquals("Профиль", selectedTab())
        activity.click("Главная")
        waitUntil("Главная selected again", shown = { selectedTab() }) { selectedTab() == "Главная" }
        assertFalse("Общая статистика" in activity.texts())
    }

    /**
     * M2: on first run the greeting shows after a delay, then the nickname dialog; the new nickname
     * is saved on the server (the player's tavern_users row) and then locally. A nickname the server
     * does not take (no row for the id) is not saved locally and the dialog stays.
     */
    @Test
    fun firstRunGreetsThenSavesTheNickname() {
        val activity = openHome(greeted = false)
        val main = activity.screenModel<MainViewModel>()
        waitUntil("the greeting shows") { main.dialog.value == MainViewModel.DialogState.Greetings }
        activity.waitFor(activity.getString(R.string.greetings))

        activity.tapImageButton()
        waitUntil("the nickname dialog follows") { main.dialog.value == MainViewModel.DialogState.EditNickName }
        assertFalse(repo.greetings.now())
        activity.waitFor("Введите ваше имя")
        val online = app.appContainer.onlineProvider
        waitUntil("Home registers the player") { online.userChecked.value }
        // The registration stores the server's nickname after userChecked, the day last: not over the new one below
        waitUntil("Home stores the server's day") { repo.dayFromServer.now() != 0 }
        val id = repo.userId.now()
        val nick = freshNick("Гость")
        idle()
        activity.typeText(nick)
        activity.tapImageButton()
        waitUntil("the dialog closes") { main.dialog.value == null }
        assertEquals(nick, repo.nickname.now())
        assertEquals(nick, online.getAllUsersDevelop()!!.single { it.id == id }.nickname)

        // The server has no row for this id: nothing changes locally.
        runBlocking { repo.setUserId(Int.MAX_VALUE) }
        main.showDialog(MainViewModel.DialogState.EditNickName)
        activity.waitFor("Введите ваше имя")
        activity.typeText("Другое" + nick.takeLast(6))
        activity.tapImageButton()
        waitUntil("the server refuses") { ShadowToast.getTextOfLatestToast() == "Не удалось сменить имя" }
        assertEquals(nick, repo.nickname.now())
        assertEquals(MainViewModel.DialogState.EditNickName, main.dialog.value)
    }
}
