package ru.elvaNex.src.screens.home

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import ru.elvaNex.src.app
import ru.elvaNex.src.modules.SettingsRepository
import ru.elvaNex.src.node
import ru.elvaNex.src.nodes
import ru.elvaNex.src.screenModel
import ru.elvaNex.src.tapAt

/** Helpers of the main screen's and Home's tests. */

internal val repo: SettingsRepository get() = app.appContainer.settingsRepository

/** The current value of a settings flow. */
internal fun <T> Flow<T>.now(): T = runBlocking { first() }

/** The view model Home's screen got from viewModel(): it lives in the activity's store. */
internal val ComponentActivity.home: HomeViewModel get() = screenModel()

/**
 * Image buttons (UiImageFrame without content, as DialogButton draws them) carry no text: each
 * holds an empty Surface, a zero-sized container node, inside the frame. Taps the [fromEnd]-th
 * such button counted from the last one on screen (a shown dialog's buttons come last).
 */
internal fun Activity.tapImageButton(fromEnd: Int = 0) {
    val frames = imageButtons()
    tapAt(frames[frames.lastIndex - fromEnd].boundsInRoot.center)
}

@Suppress("DEPRECATION")
private fun Activity.imageButtons() = nodes().filter {
    it.config.getOrNull(SemanticsProperties.IsContainer) == true && it.size.width == 0 && it.size.height == 0
}.mapNotNull { it.parent }

/** Home's image buttons, as UiHomeScreen lays them out (the console's button shows only in a debuggable build). */
internal enum class HomeButton { SETTINGS, LARCHICK, SHOP, EXIT, STAND, PLAY }

/** Taps one of Home's image buttons; no dialog may be open. */
internal fun Activity.tapHome(button: HomeButton) =
    if (button == HomeButton.SETTINGS) tapImageButton(imageButtons().lastIndex) else tapImageButton(HomeButton.PLAY.ordinal - button.ordinal)

/** A tap on the dimmed backdrop around a shown dialog, above its frame. */
internal fun Activity.tapBackdrop() = tapAt(Offset(window.decorView.width / 2f, 2f))

/** Taps the clickable control on the row of [text], right of it (a switch, an arrow icon). */
internal fun Activity.tapRightOf(text: String) {
    val label = node(text).boundsInRoot
    val control = nodes().last {
        it.config.contains(SemanticsActions.OnClick) && it.boundsInRoot.left >= label.right &&
            it.boundsInRoot.center.y in label.top..label.bottom
    }
    tapAt(control.boundsInRoot.center)
}
