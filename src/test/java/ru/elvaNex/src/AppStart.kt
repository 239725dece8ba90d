package ru.elvaNex.src

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import ru.elvaNex.src.modules.App
import java.io.File

/**
 * The start command (README): opens MainActivity under Robolectric as a user opens the app, against
 * the local PostgreSQL, prints what the screen shows and writes it to target/screen-main.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        (RuntimeEnvironment.getApplication() as App).createServerTables()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(20)
        println("Screen shows: " + activity.texts())
        activity.screenshot(File("target/screen-main.png"))
        println("Screenshot: target/screen-main.png")
    }
}
