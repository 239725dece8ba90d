/*
 * Tests the developer console. It is opened from Home and each tab is visited in turn, then each
 * tab's view model is driven on its own: tables, server settings, users, rooms with auto reload,
 * chronicles with trimming and export, local DataStore settings, and the app-ads service. Rows are
 * seeded straight into the local PostgreSQL with insertId, and names from freshNick keep them
 * apart from other data there. Toasts are captured with record() before the actions that emit
 * them, because the flows do not replay. The view models load asynchronously, so every check polls
 * with waitUntil, and seeded rows are deleted in finally blocks. Activities opened by a test are
 * closed after it.
 */
package ru.elvaNex.src.develop

import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsProperties
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.elvaNex.src.app
import ru.elvaNex.src.auxiliary.OnlineProvider
import ru.elvaNex.src.auxiliary.StandsProvider
import ru.elvaNex.src.clearSettings
import ru.elvaNex.src.closeActivities
import ru.elvaNex.src.db
import ru.elvaNex.src.develop.DevelopTablesViewModel.TableTypes
import ru.elvaNex.src.click
import ru.elvaNex.src.createServerTables
import ru.elvaNex.src.freshNick
import ru.elvaNex.src.idle
import ru.elvaNex.src.modules.isDebuggable
import ru.elvaNex.src.nodes
import ru.elvaNex.src.openActivity
import ru.elvaNex.src.openHome
import ru.elvaNex.src.screenModel
import ru.elvaNex.src.screens.home.HomeViewModel
import ru.elvaNex.src.screens.home.tapImageButton
import ru.elvaNex.src.tapAt
import ru.elvaNex.src.texts
import ru.elvaNex.src.waitFor
import ru.elvaNex.src.waitUntil
import java.io.ByteArrayOutputStream
import java.io.File

/** Jobs D1-D7: the developer console, opened from Home, and each of its screens against the local PostgreSQL. */
@RunWith(RobolectricTestRunner::class)
class DevelopConsoleTest {
    /**
     * A getter, so each use reads the provider app.appContainer holds at that moment.
     */
    private val provider get() = app.appContainer.onlineProvider

    @After
    fun close() = closeActivities()

    /** Home's console entry (debuggable build) starts DevelopActivity, which shows its seven tabs and opens each screen. */
    @Test
    fun consoleOpensFromHomeWithItsTabs() {
        val main = openHome()
        assertTrue("the console entry is shown only in a debuggable build", isDebuggable(main))
        // The HomeViewModel Home's screen holds; the console frame (an image, no text) calls launchDevelop.
        val home = main.screenModel<HomeViewModel>()
        home.launchDevelop(main)
        // Robolectric records the intent launchDevelop started instead of running it, so the
        // target activity's class name can be checked.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(DevelopActivity::class.java.name, intent.component?.className)

        // The console is started by hand from that same intent, so it opens with exactly what Home
        // sends.
        val console = openActivity(DevelopActivity::class.java, intent).get()
        idle(10)
        val tabs = listOf("Комнаты", "Игроки", "Хроники", "DbSett", "DataStore", "Таблицы", "Сервис")
        assertTrue(console.texts().toString(), console.texts().containsAll(tabs))
        // The console opens on the Rooms tab, and its loaded list shows a "size: " line.
        waitUntil("rooms list shown") { console.texts().any { it.startsWith("size: ") } }
        // Each tab is paired with a text prefix its loaded screen shows. null means only the
        // absence of the load-error text is checked. mapOf keeps insertion order, so the tabs are
        // visited left to right.
        val markers = mapOf(
            "Игроки" to "size: ", "Хроники" to "played: ", "DbSett" to null,
            "DataStore" to "coins", "Таблицы" to "tavern_users", "Сервис" to null
        )
        for ((tab, marker) in markers) {
            console.click(tab)
            if (marker != null) waitUntil("$tab screen shows $marker: ${console.texts()}") { console.texts().any { it.startsWith(marker) } }
            // "Ошибка загрузки" is the text a screen shows when loading fails.
            assertFalse("$tab loads", "Ошибка загрузки" in console.texts())
        }
    }

    /** D6: the four tables are created, listed (tavern_ only) and a table dropped; a name that is no identifier is refused. */
    @Test
    fun tablesCreatedListedDropped() {
        // The view model is built through its factory, without an activity.
        val vm = DevelopTablesViewModelFactory(provider).create(DevelopTablesViewModel::class.java)
        // Recording starts before any action because toast events are not replayed to late
        // collectors.
        val toasts = vm.uiEventToast.record()
        listOf(TableTypes.Users, TableTypes.Rooms, TableTypes.Chronics, TableTypes.Settings).forEach { vm.createTable(it) }
        // Each createTable emits one toast. A null dialog means the last operation has finished.
        waitUntil("four tables created") { toasts.size == 4 && vm.dialog.value == null }
        assertEquals(List(4) { "Таблица создана" }, toasts)
        val spare = freshNick("tavern_devtest_")
        // The spare table gets the tavern_ prefix because the list shows only tables with that
        // prefix.
        db { c -> c.createStatement().use { it.execute("CREATE TABLE $spare (id INT)") } }
        vm.loading()
        fun tables() = (vm.content.value as? DevelopTablesViewModel.ContentState.Data)?.tables
        waitUntil("tables listed") { tables()?.contains(spare) == true }
        assertTrue(tables()!!.containsAll(listOf("tavern_users", "tavern_rooms", "tavern_chronics", "tavern_settings")))
        assertTrue(tables()!!.all { it.startsWith("tavern_") })

        // A name containing "; DROP TABLE" is refused with "Ошибка", and the final assertion shows
        // tavern_rooms is still there.
        vm.deleteTable("$spare; DROP TABLE tavern_rooms")
        waitUntil("refused") { toasts.size == 5 }
        assertEquals("Ошибка", toasts[4])
        vm.deleteTable(spare)
        waitUntil("spare table dropped") { toasts.size == 6 && tables()?.contains(spare) == false }
        assertEquals("Таблица удалена", toasts[5])
        assertTrue(tables()!!.contains("tavern_rooms"))
    }

    /** D4: ads_type and app_min_vers added (a key only once), a value edited, both deleted. */
    @Test
    fun serverSettingAddedEditedDeleted() {
        app.createServerTables()
        val keys = listOf(OnlineProvider.PARAMETER_ADS_TYPE, OnlineProvider.PARAMETER_MIN_VERS)
        // Existing ads_type and app_min_vers rows are saved and removed so the adds start from
        // none. finally puts them back under new ids.
        val saved = keys.mapNotNull { provider.getSett(it) }
        saved.forEach { provider.deleteSett(it.id) }
        try {
            val vm = DevelopDbSettViewModelFactory(provider).create(DevelopDbSettViewModel::class.java)
            val toasts = vm.uiEventToast.record()
            fun setts() = (vm.content.value as? DevelopDbSettViewModel.ContentState.Data)?.parameters?.filter { it.key in keys }
            waitUntil("settings listed") { setts() != null }
            // The second add waits for the first one's toast, so the two toasts arrive in a known
            // order.
            vm.addSettAdsType()
            waitUntil("ads_type added") { toasts.size == 1 }
            vm.addSettAppMinVers()
            waitUntil("both listed") { toasts.size == 2 && setts()?.size == 2 }
            assertEquals(List(2) { "Параметр добавлен" }, toasts)
            // The defaults the add methods write: "0" for ads_type and "1" for app_min_vers.
            assertEquals(mapOf("ads_type" to "0", "app_min_vers" to "1"), setts()!!.associate { it.key to it.value })

            vm.addSettAdsType()
            waitUntil("second ads_type refused") { toasts.size == 3 }
            assertEquals("Ошибка", toasts[2])

            val ads = setts()!!.first { it.key == "ads_type" }
            vm.update(ads.copy(value = "2"))
            // The dialog switches to Updating as soon as update is called, before the write
            // finishes.
            assertEquals(DevelopDbSettViewModel.DialogState.Updating, vm.dialog.value)
            waitUntil("value edited") { setts()?.firstOrNull { it.id == ads.id }?.value == "2" }
            setts()!!.forEach { vm.delete(it.id) }
            // Six toasts: two adds, the refusal, one for the edit, then two deletes. drop(4)
            // leaves just the delete toasts.
            waitUntil("both deleted") { toasts.size == 6 && setts()?.isEmpty() == true && vm.dialog.value == null }
            assertEquals(List(2) { "Параметр удален" }, toasts.drop(4))
        } finally {
            keys.forEach { k -> provider.getSett(k)?.let { provider.deleteSett(it.id) } }
            // The original key and value are restored; the id is whatever the insert returns.
            saved.forEach { insertId("INSERT INTO tavern_settings (key, value) VALUES (?, ?) RETURNING id", it.key, it.value) }
        }
    }

    /** D2: users listed by a filter, one renamed to a random nickname, one deleted. */
    @Test
    fun usersFilteredRenamedDeleted() {
        app.createServerTables()
        // A fresh tag means the filter matches only the two users seeded here.
        val tag = freshNick("dev")
        val ids = listOf("a", "b").map { insertId("INSERT INTO tavern_users (nickname) VALUES (?) RETURNING id", tag + it) }
        try {
            val vm = DevelopUsersViewModelFactory(provider).create(DevelopUsersViewModel::class.java)
            val toasts = vm.uiEventToast.record()
            fun users() = (vm.content.value as? DevelopUsersViewModel.ContentState.Data)?.users
            vm.setFilter(tag)
            vm.loading()
            waitUntil("filtered list") { users() != null }
            // The list comes highest id first, so the second seeded user leads.
            assertEquals(ids.sortedDescending(), users()!!.map { it.id })

            vm.renameUser(ids[0])
            waitUntil("renamed") { toasts.size == 1 }
            vm.deleteUser(ids[1])
            waitUntil("deleted") { toasts.size == 2 && vm.dialog.value == null }
            assertEquals(listOf("Пользователь переименован", "Пользователь удален"), toasts)
            // An empty filter lists all users, so the renamed one can be found again by id.
            vm.setFilter("")
            vm.loading()
            waitUntil("reloaded") { users()?.any { it.id == ids[0] } == true }
            assertNotEquals(tag + "a", users()!!.first { it.id == ids[0] }.nickname)
            assertTrue(users()!!.none { it.id == ids[1] })
        } finally {
            deleteIds("tavern_users", ids)
        }
    }

    /**
     * D1: the console opens on the Rooms tab, which lists the rooms; a room deleted through its dialog leaves the
     * reloaded list showing the room left, and the auto reload switch shows a new room (with its sound).
     */
    @Test
    fun roomsDeletedAndAutoReloaded() {
        app.clearSettings()
        app.createServerTables()
        val tag = freshNick("dev")
        // Seeds a room with player_1 "0&<tag><n>&0", empty mods and mood 0. The room's id is
        // returned.
        fun room(n: Int) = insertId("INSERT INTO tavern_rooms (player_1, mods, mood) VALUES (?, ?, ?) RETURNING id", "0&$tag$n&0", "", 0)
        // The padded text line the rooms screen shows for such a room.
        fun card(n: Int) = "player1:          0&$tag$n&0"
        val ids = mutableListOf(room(1), room(2))
        try {
            val console = openActivity(DevelopActivity::class.java).get()
            val vm = console.screenModel<DevelopRoomsViewModel>()
            val music = vm.eventMusic.record()
            // The newest room is listed first, so card(2) appears ahead of card(1).
            console.waitFor(card(2)) // the newest room comes first
            console.click(card(2))
            console.waitFor("Удалить комнату ${ids[1]}?")
            // The delete dialog's confirm control is an image button.
            console.tapImageButton()
            waitUntil("the list reloaded without the room", shown = { console.texts() }) {
                card(1) in console.texts() && card(2) !in console.texts() && vm.dialog.value == null
            }
            assertEquals("Комната удалена", ShadowToast.getTextOfLatestToast())

            // Added after the list loaded, so only an automatic reload can show it.
            ids += room(3)
            // The auto reload switch is the only node found by its ToggleableState semantics.
            fun switch() = console.nodes().first { it.config.contains(SemanticsProperties.ToggleableState) }
            console.tapAt(switch().boundsInRoot.center)
            // The first automatic reload comes after 15 one-second steps (real time), then the rooms are read.
            waitUntil("auto reload shows the new room", seconds = 45, shown = { console.texts() }) { card(3) in console.texts() && 9 in music }
            assertTrue(vm.timerOn.value)
            // A second tap turns the timer off again.
            console.tapAt(switch().boundsInRoot.center)
            assertFalse(vm.timerOn.value)
        } finally {
            // ids also holds room 2, which is already gone; deleting it again changes nothing.
            deleteIds("tavern_rooms", ids)
        }
    }

    /** D3: chronicles listed newest first, one deleted, the newest 100 kept, the list exported through MediaStore.Downloads. */
    @Test
    fun chroniclesListedTrimmedExported() {
        app.createServerTables()
        val tag = freshNick("dev")
        // 105 rows: after one is deleted, 104 remain, and deleteOld must trim the 4 oldest to
        // leave 100.
        val ids = List(105) {
            insertId(
                "INSERT INTO tavern_chronics (player_1, player_2, mods, mood, rounds) VALUES (?, ?, ?, ?, ?) RETURNING id",
                "0&$tag&0", "1&$tag&0", "", 0, "0слово"
            )
        }
        try {
            val vm = DevelopChronicsViewModelFactory(provider).create(DevelopChronicsViewModel::class.java)
            val toasts = vm.uiEventToast.record()
            fun chronics() = (vm.content.value as? DevelopChronicsViewModel.ContentState.Data)?.chronics?.map { it.id }
            waitUntil("chronicles listed") { chronics()?.contains(ids.last()) == true }
            // The list comes newest first.
            assertEquals(chronics()!!.sortedDescending(), chronics())

            vm.deleteChronic(ids.first())
            waitUntil("one deleted") { toasts.size == 1 && chronics()?.contains(ids.first()) == false }
            vm.deleteOld()
            waitUntil("old ones deleted") { toasts.size == 2 && chronics()?.size == 100 }
            assertEquals(listOf("Хроника удалена", "Старые хроники удалены"), toasts)
            // The 100 kept are exactly the newest 100 seeded ids.
            assertEquals(ids.takeLast(100).sortedDescending(), chronics())

            // The fake provider stands in under the MediaStore authority so the export's insert
            // and update calls reach it.
            val downloads = Robolectric.setupContentProvider(TestDownloadsProvider::class.java, MediaStore.AUTHORITY)
            val file = ByteArrayOutputStream()
            // The provider's first insert returns EXTERNAL_CONTENT_URI/1, so a stream registered
            // for that Uri receives the exported bytes.
            shadowOf(app.contentResolver).registerOutputStream(Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "1"), file)
            vm.saveChronicsToDownloads(app)
            assertEquals("Сохранено в Загрузки", toasts.last())
            // The text ends with a newline, so the empty last element is dropped. Each chronicle
            // takes eight lines, 800 in all.
            val lines = file.toString(Charsets.UTF_8).lines().dropLast(1)
            assertEquals(100 * 8, lines.size)
            // The export starts with the newest chronicle's id, played count and player1.
            assertEquals(listOf("id: ${ids.last()}", "played: 0", "player1: 0&$tag&0"), lines.take(3))
            // The file is inserted with IS_PENDING 1 and then updated to 0 once written, the
            // MediaStore pattern that hides a file until it is complete.
            assertEquals(1, downloads.inserted.single().getAsInteger(MediaStore.Downloads.IS_PENDING))
            assertEquals(0, downloads.updated.single().getAsInteger(MediaStore.Downloads.IS_PENDING))
        } finally {
            deleteIds("tavern_chronics", ids)
        }
    }

    /** D5: local settings changed through the DataStore screen's view model. */
    @Test
    fun localSettingsChanged() {
        app.clearSettings()
        val repo = app.appContainer.settingsRepository
        val vm = DevelopDataStoreViewModelFactory(repo, provider).create(DevelopDataStoreViewModel::class.java)
        // The coins are read first so the check is relative to the starting amount.
        val coins = runBlocking { repo.coins.first() }
        vm.upCoins(100)
        waitUntil("coins up") { runBlocking { repo.coins.first() } == coins + 100 }
        val tutorial = runBlocking { repo.tutorial.first() }
        vm.setTutorial(!tutorial)
        waitUntil("tutorial flag changed") { runBlocking { repo.tutorial.first() } == !tutorial }
        // The flag is set false first so that newDay visibly turns it true.
        runBlocking { repo.setAvailableLarchick(false) }
        vm.newDay()
        waitUntil("new day makes the larchick available") { runBlocking { repo.availableLarchick.first() } }
        vm.openAllStands()
        // Every stand id in StandsProvider.stands must now be among the opened stands.
        waitUntil("all stands opened") { runBlocking { repo.openedStands.first() }.containsAll(StandsProvider.stands.map { it.id }) }
    }

    /** D7: the service button writes files/app-ads-union.txt anew from the app-ads assets there are. */
    @Test
    fun serviceWritesAppAdsUnion() {
        val vm = DevelopServiceViewModelFactory(app.appContainer.assetsRepository).create(DevelopServiceViewModel::class.java)
        val toasts = vm.eventToast.record()
        // The file is pre-filled with "stale" so the check below shows it is rewritten, not
        // appended to.
        val out = File(app.filesDir, "app-ads-union.txt").apply { writeText("stale\n") }
        vm.createAppAds(app)
        assertEquals(listOf("app-ads создан"), toasts)
        // The app ships no app-ads asset, so the union is empty; any there are would be merged line by line, once each.
        val expected = app.assets.list("")!!.filter { "app-ads" in it }
            .flatMap { app.assets.open(it).bufferedReader().readLines() }.distinct()
        // The expected list takes every root asset whose name contains "app-ads", joins their
        // lines and keeps each distinct line once, in order of first appearance.
        assertEquals(expected, out.readLines())
    }
}
