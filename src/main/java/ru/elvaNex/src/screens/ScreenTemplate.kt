/*
 * Shared Compose pieces for the app's screens: a full-screen frame that stacks a background image,
 * padded content and dialogs, plus a loading spinner, a load-error view with a retry button, and a
 * progress dialog. None of them keeps state; the calling screen decides which one is composed and
 * when. Colors come from LocalAppColors and text styles from MaterialTheme.
 */
package ru.elvaNex.src.screens

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ru.elvaNex.src.R
import ru.elvaNex.src.modules.UiDialogTemplate
import ru.elvaNex.src.modules.UiImageFrame
import ru.elvaNex.src.ui.theme.LocalAppColors

/**
 * Common frame of a tab screen: the background image fills the whole screen, the content sits
 * inside the scaffold padding, and the dialogs are drawn over both.
 */
@Composable
fun ScreenTemplate(
    paddingValues: PaddingValues,
    @DrawableRes background: Int,
    content: @Composable () -> Unit,
    dialogs: @Composable () -> Unit = {}
) {
    // Children of a Box are drawn in declaration order, so the image is the bottom layer and
    // dialogs() the top one.
    Box(modifier = Modifier.fillMaxSize()) {
        // ContentScale.Crop fills the screen without stretching and cuts off whatever overflows
        // its aspect ratio; a null contentDescription keeps this decorative image out of
        // accessibility.
        Image(
            painter = painterResource(background),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // The padding applies only to this inner box, so the image behind still reaches the screen
        // edges while the content stays clear of the bars.
        Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            content()
        }
        dialogs()
    }
}

/**
 * Shown while a screen's content is loading.
 */
@Composable
fun UiLoading() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = LocalAppColors.current.base.primary)
    }
}

/**
 * Shown when loading failed; the button runs onClick to load again.
 */
@Composable
fun UiLoadingError(onClick: () -> Unit) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // spacedBy(16.dp) puts 16 dp between the title and the button, with no extra space above
        // the title or below the button.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                text = "Ошибка загрузки",
                style = MaterialTheme.typography.titleLarge,
                color = LocalAppColors.current.base.onBackground,
                textAlign = TextAlign.Center
            )
            // The button's width is fixed at 160 dp rather than following the length of its label.
            UiImageFrame(
                modifier = Modifier.width(160.dp),
                image = R.drawable.button_template,
                contentColor = LocalAppColors.current.textButton,
                onClick = onClick
            ) {
                Text(
                    text = "Повторить",
                    modifier = Modifier.padding(vertical = 12.dp),
                    style = MaterialTheme.typography.titleMedium
                )
            }
        }
    }
}

/**
 * A dialog without buttons or a close action, showing progress with a text; it stays until the
 * caller's dialog state changes.
 */
@Composable
fun UiProcess(text: String) {
    UiDialogTemplate {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            CircularProgressIndicator(color = LocalAppColors.current.base.primary)
            // Center alignment only changes text that wraps onto several lines; a single line is
            // already centred by the column's horizontal alignment.
            Text(text = text, textAlign = TextAlign.Center)
        }
    }
}
