package ru.elvaNex.src

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import ru.elvaNex.src.modules.App
import ru.elvaNex.src.modules.DataStoreSettingsRepository
import ru.elvaNex.src.modules.SettingsRepository
import ru.elvaNex.src.modules.settingsDataStore
import java.io.File
import java.sql.Connection
import java.sql.DriverManager
import java.util.Properties
import java.util.concurrent.TimeUnit
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Test helpers shared by the Robolectric tests: the app's settings and server tables, waiting, the test database,
 * opening and closing activities, and driving Compose screens through the semantics tree (no ui-test library is served).
 */

/** The application Robolectric built for the running test. */
val app: App get() = RuntimeEnvironment.getApplication() as App

/**
 * Readies a test: empties the app's settings store (the DataStore instance outlives each test's Application) and
 * readies Compose for the activities the test opens, so call it first in every Robolectric test. Compose's main
 * dispatcher is reset ([resetComposeDispatcher]), and animations are turned off as in the device settings: an
 * infinite animation (the carousing ad icon's pulse) asks for frames without end, and Robolectric runs them all at
 * one instant, so idle() would never return.
 */
fun App.clearSettings() {
    resetComposeDispatcher()
    Settings.Global.putFloat(contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
    runBlocking { settingsDataStore.edit { it.clear() } }
}

/**
 * Compose keeps one AndroidUiDispatcher.Main per JVM (recomposition and the global snapshot manager run on it). A
 * test that ended with a dispatch pending leaves its "scheduled" flags set while Robolectric dropped the posted
 * callback (it resets the Choreographer itself), and nothing recomposes in the tests after it: clear the flags and
 * schedule what waits anew.
 */
private fun resetComposeDispatcher() {
    val d = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
    for (flag in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch"))
        AndroidUiDispatcher::class.java.getDeclaredField(flag).apply { isAccessible = true }.setBoolean(d, false)
    d.dispatch(EmptyCoroutineContext, Runnable {})
}

/** Creates the server tables through the app's own DDL, as the console's Tables screen does. */
fun App.createServerTables() = with(appContainer.onlineProvider) {
    createTableUsers(); createTableRooms(); createTableChronics(); createTableSettings()
}

/** A second player's settings store (its own DataStore file, kept in [scope]), as on another phone. */
fun App.otherSettings(scope: CoroutineScope): SettingsRepository = DataStoreSettingsRepository(
    PreferenceDataStoreFactory.create(scope = scope) { File(filesDir, "p2-${System.nanoTime()}.preferences_pb") }
)

fun idle(times: Int = 5) = repeat(times) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(20) }

/**
 * Advances the main looper until [done] holds; fails after [seconds] of real time (JDBC and timers run on real
 * threads), naming [what] and what [shown] gives then.
 */
fun waitUntil(what: String, seconds: Int = 30, shown: () -> Any? = { null }, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!done()) {
        if (System.currentTimeMillis() >= end) throw AssertionError("timed out: $what" + (shown()?.let { "; shown: $it" } ?: ""))
        idle(1)
    }
}

/** A name no earlier run used (a nickname, a tag, a table name): [prefix] and nine digits of the clock. */
fun freshNick(prefix: String) = prefix + (System.nanoTime() % 1_000_000_000)

/** A direct connection to the test database, for seeding and removing the rows a test works on. */
fun <T> db(block: (Connection) -> T): T {
    val props = Properties().apply { setProperty("password", System.getenv("WORDBYWORD_DB_PASSWORD") ?: "") }
    return DriverManager.getConnection(System.getProperty("wordbyword.db.url"), props).use(block)
}

/** Runs an SQL update with [args] as parameters (what the app would have written at another time); returns the rows changed. */
fun sql(query: String, vararg args: Int): Int = db { c ->
    c.prepareStatement(query).use { s -> args.forEachIndexed { i, a -> s.setInt(i + 1, a) }; s.executeUpdate() }
}

private val opened = mutableListOf<ActivityController<out Activity>>()

/** Starts [type] (with [intent]) as Android does; [closeActivities] ends it. */
fun <T : Activity> openActivity(type: Class<T>, intent: Intent? = null): ActivityController<T> =
    Robolectric.buildActivity(type, intent).also { opened += it }.setup()

/** Recreates an activity [openActivity] started, as a rotation does (saved state and view models kept); returns the new one. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> T.recreated(): T = opened.single { it.get() === this }.recreate().get().also { idle() } as T

/** Starts MainActivity; [closeActivities] ends it. */
fun startMain(): MainActivity = openActivity(MainActivity::class.java).get()

/**
 * Ends the activities [openActivity] started and lets their last work run: call it @After in every test class that
 * opens an activity. Compose's main dispatcher outlives the test, and a dispatch or frame still pending when
 * Robolectric clears the looper would stall Compose in the later tests of the JVM.
 */
fun closeActivities() {
    try {
        opened.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
    } finally {
        opened.clear()
    }
    idle()
}

/**
 * Opens MainActivity on fresh settings and the server tables; [setup] runs on the settings first. With [greeted]
 * the greeting counts as seen, and the start waits until Home has registered the player on the server (so the
 * bar's tabs can be tapped).
 */
fun openHome(greeted: Boolean = true, setup: suspend SettingsRepository.() -> Unit = {}): MainActivity {
    app.clearSettings()
    app.createServerTables()
    val repo = app.appContainer.settingsRepository
    runBlocking { if (greeted) repo.setGreetings(false); repo.setup() }
    val activity = startMain()
    if (greeted) {
        waitUntil("Home registers the player") { app.appContainer.onlineProvider.userChecked.value }
        // checkRegistration sets userChecked first, then (on its IO thread) stores the server's nickname, a new
        // day's chest and carousing, and the day last: wait for that, so no late write lands on the test's own
        waitUntil("Home stores the server's day") { runBlocking { repo.dayFromServer.first() } != 0 }
    }
    idle()
    return activity
}

/** The view model of type [T] in the activity's store: the one its screen got from viewModel(). */
inline fun <reified T : ViewModel> Activity.screenModel(): T = ViewModelProvider(this as ComponentActivity)[T::class.java]

private fun composeRoots(view: View): List<ViewRootForTest> = when {
    view is ViewRootForTest -> listOf(view)
    view is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
    else -> emptyList()
}

/**
 * Every Compose root the activity's windows hold (dialogs last), each measured and laid out: Robolectric draws no
 * frames, and Compose measures a changed screen (and lazy lists compose their items) only then.
 */
private fun Activity.roots(): List<ViewRootForTest> =
    (listOf(window.decorView) + dialogDecorViews()).flatMap { composeRoots(it) }.onEach { it.measureAndLayoutForTest() }

private fun dialogDecorViews(): List<View> =
    org.robolectric.shadows.ShadowDialog.getShownDialogs().mapNotNull { it.window?.decorView }

/** Every semantics node of every Compose root the activity's windows hold (dialogs included), as shown now. */
fun Activity.nodes(): List<SemanticsNode> = roots().flatMap { it.semanticsOwner.getAllSemanticsNodes(false) }

fun SemanticsNode.texts(): List<String> =
    (config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
        (config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList())

fun Activity.texts(): List<String> = nodes().flatMap { it.texts() }

private fun Activity.hit(text: String, index: Int): Pair<ViewRootForTest, SemanticsNode> =
    roots().flatMap { r -> r.semanticsOwner.getAllSemanticsNodes(false).filter { text in it.texts() }.map { r to it } }
        .getOrNull(index) ?: error("nothing shows \"$text\"; shown: ${texts()}")

/** The [index]-th node that shows [text] (text or content description). */
fun Activity.node(text: String, index: Int = 0): SemanticsNode = hit(text, index).second

/**
 * Taps the node that shows [text] (text or content description) with a real touch at its centre,
 * so pointerInput tap handlers run as well as clickable ones.
 */
fun Activity.click(text: String, index: Int = 0) {
    val (root, node) = hit(text, index)
    val c = node.boundsInRoot.center
    touch(root.view, listOf(c, c))
}

/** A real touch at a point of the window's Compose root. */
fun Activity.tapAt(p: Offset) = touch(listOf(p, p))

/** A real touch gesture on the window's Compose root: down at the first point, moves through the others, up at the last. */
fun Activity.touch(points: List<Offset>) = touch(roots().first().view, points)

private fun touch(view: View, points: List<Offset>) {
    val t = SystemClock.uptimeMillis()
    points.forEachIndexed { i, p ->
        val action = when (i) {
            0 -> MotionEvent.ACTION_DOWN
            points.lastIndex -> MotionEvent.ACTION_UP
            else -> MotionEvent.ACTION_MOVE
        }
        val e = MotionEvent.obtain(t, t + 20L * i, action, p.x, p.y, 0)
        view.dispatchTouchEvent(e)
        e.recycle()
        idle(1)
    }
    idle()
}

/** Waits until some text on screen holds [text]. */
fun Activity.waitFor(text: String, seconds: Int = 30) =
    waitUntil("\"$text\" shown", seconds, { texts() }) { texts().any { text in it } }

/** Types into the shown text field through its own text input action. */
fun Activity.typeText(text: String) {
    val field = nodes().first { it.config.contains(SemanticsProperties.EditableText) }
    field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
    idle()
}

/** Draws the activity's window into a PNG (Robolectric's native graphics mode). */
fun Activity.screenshot(file: File) {
    val root = window.decorView
    val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bmp))
    file.parentFile?.mkdirs()
    file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
}
