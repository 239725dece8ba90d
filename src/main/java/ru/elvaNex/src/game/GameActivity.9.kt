package ru.elvaNex.src.game

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import kotlinx.coroutines.flow.collectLatest
import ru.elvaNex.src.ui.theme.LocalAudioManager

// Timed on-screen message: shows the texts sent by the view model's timed message events.
@Composable
private fun UiTimedMessage(model: GameViewModel) {
    // CompositionLocal values can only be read during composition, not inside the LaunchedEffect
    // coroutine, so they are captured here and passed to each event's collector.
    val audio = LocalAudioManager.current
    val ctx = LocalContext.current

    // Current visible state and message text
    var visible: Boolean by remember { mutableStateOf(false) }
    // Kept as a MutableState rather than a delegated var so the event's collector can write the
    // text directly.
    val messageText: MutableState<String> = remember { mutableStateOf("") }

    // Collect events from the view model and update the message text and visibility.
    LaunchedEffect(Unit) {
        // collectLatest cancels a still-running collector when a newer event arrives, so the
        // newest message takes over instead of queueing.
        model.eventTimedMessage.collectLatest {
            // Visibility is a delegated local, so the collector gets a setter lambda that writes
            // through to the remembered state.
            it.collector(audio, ctx, messageText, { v -> visible = v })
        }
    }

    // Root box to align the animated message
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        AnimatedVisibility(
            visible = visible, modifier = Modifier
                .fillMaxSize()
                .align(Alignment.Center),
            enter = fadeIn(), exit = fadeOut()
        ) {
            // Render the centered text
            UiMessageTemplate(messageText.value)
        }
    }

}

// Small visual template for the timed message; simple and centered for clarity
@Composable
private fun UiMessageTemplate(text: String) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(
            text = text, modifier = Modifier.wrapContentSize(Alignment.Center),
            style = MaterialTheme.typography.titleLarge, textAlign = TextAlign.Center,
            fontWeight = FontWeight.Bold,
        )
    }
}
