package ru.elvaNex.src

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowLooper
import ru.elvaNex.src.modules.App
import ru.elvaNex.src.modules.settingsDataStore
import java.io.File
import java.util.concurrent.TimeUnit

/** Test helpers: drive Compose screens through the semantics tree (no ui-test library is served). */

/** Empties the app's settings store (the DataStore instance outlives each test's Application). */
fun App.clearSettings() = runBlocking { settingsDataStore.edit { it.clear() } }

/** Creates the server tables through the app's own DDL, as the console's Tables screen does. */
fun App.createServerTables() = with(appContainer.onlineProvider) {
    createTableUsers(); createTableRooms(); createTableChronics(); createTableSettings()
}

fun idle(times: Int = 5) = repeat(times) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(20) }

private fun composeRoots(view: View): List<ViewRootForTest> = when {
    view is ViewRootForTest -> listOf(view)
    view is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
    else -> emptyList()
}

/** Every semantics node of every Compose root the activity's windows hold (dialogs included). */
fun Activity.nodes(): List<SemanticsNode> {
    val views = listOf(window.decorView) + dialogDecorViews()
    return views.flatMap { composeRoots(it) }.flatMap { it.semanticsOwner.getAllSemanticsNodes(false) }
}

private fun dialogDecorViews(): List<View> =
    org.robolectric.shadows.ShadowDialog.getShownDialogs().mapNotNull { it.window?.decorView }

fun SemanticsNode.texts(): List<String> =
    (config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
        (config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList())

fun Activity.texts(): List<String> = nodes().flatMap { it.texts() }

/**
 * Taps the node that shows [text] (text or content description) with a real touch at its centre,
 * so pointerInput tap handlers run as well as clickable ones.
 */
fun Activity.click(text: String, index: Int = 0) {
    val roots = (listOf(window.decorView) + dialogDecorViews()).flatMap { composeRoots(it) }
    val hits = roots.flatMap { r ->
        r.semanticsOwner.getAllSemanticsNodes(false).filter { n -> n.texts().any { it == text } }.map { r to it }
    }
    val (root, node) = hits.getOrNull(index) ?: error("nothing shows \"$text\"; shown: ${texts()}")
    val c = node.boundsInRoot.center
    val t = SystemClock.uptimeMillis()
    for (a in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        val e = MotionEvent.obtain(t, t + 10, a, c.x, c.y, 0)
        root.view.dispatchTouchEvent(e)
        e.recycle()
        idle(1)
    }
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
