package ru.elvaNex.src.game

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlin.math.max
import ru.elvaNex.src.R
import ru.elvaNex.src.auxiliary.MoodProvider
import ru.elvaNex.src.modules.UiImageFrame

// Atmosphere strip: mood icon and title (both open the mood dialog) and the order ring.
@Composable
private fun UiAtmosphere(model: GameViewModel, widthBox: Dp, mood: Int, modifier: Modifier) {
    Row(
        modifier = modifier
            .padding(start = 10.dp, end = 10.dp)
            .fillMaxWidth()
            .wrapContentHeight(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Weight 1 gives this row all the width the ring and spacers do not use, so the ring stays
        // at the right edge.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon is widthBox / 11, capped at 46dp. For example, 440dp gives 40dp and 600dp
            // gives 46dp.
            UiImageFrame(
                image = R.drawable.atmosphere,
                modifier = Modifier.width((widthBox / 11).coerceAtMost(46.dp)),
                contentScale = ContentScale.Inside,
                onClick = {
                    MoodProvider.getMood(mood)?.let { moodInfo ->
                        model.showDialog(
                            GameViewModel.DialogState.MoodInfo(title = moodInfo.title, message = moodInfo.description),
                            cancel = true
                        )
                    }
                }
            )
            Spacer(modifier = Modifier.width(12.dp))
            Text(
                text = MoodProvider.getMood(mood)?.title ?: "",
                modifier = Modifier
                    .clickable {
                        // If getMood returns null for this mood, tapping does nothing and the
                        // title stays empty.
                        MoodProvider.getMood(mood)?.let { moodInfo ->
                            model.showDialog(
                                GameViewModel.DialogState.MoodInfo(title = moodInfo.title, message = moodInfo.description),
                                cancel = true
                            )
                        }
                    }
                    .weight(1f),
                style = MaterialTheme.typography.titleMedium
            )
        }
        Spacer(modifier = Modifier.width(16.dp))
        // The ring is widthBox / 8, capped at 80dp. For example, 480dp gives 60dp.
        UiImageFrame(
            image = R.drawable.ring,
            modifier = Modifier.width((widthBox / 8).coerceAtMost(80.dp)),
            contentScale = ContentScale.FillWidth,
            onClick = { model.showDialog(GameViewModel.DialogState.Order(), true) }
        )
        Spacer(modifier = Modifier.width(8.dp))
    }
}

@Composable
fun UiPlayersBar(vm: GameViewModel, maxWidth: Dp) {
    val regim by vm.regim.collectAsStateWithLifecycle()
    val seconds by vm.seconds.collectAsStateWithLifecycle()
    // Under 10 seconds the countdown turns red; Unspecified keeps the colour of the text style.
    val colorTime =
        if (seconds >= 10) Color.Unspecified
        else Color.Red
    Box(
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        // Each player bar is maxWidth / 2.4, about 42% of the width, which leaves about 17% in the
        // middle for the countdown. For example, 360dp gives two 150dp bars and a 60dp gap.
        UiPlayerBar(vm, 0, Modifier
            .width(maxWidth / 2.4f)
            .align(Alignment.TopStart)
        )

        // The countdown is shown only in online multiplayer.
        if (regim == GameViewModel.GameRegim.MultiplayerOnline) {
            // Clamps the countdown so a negative value from the model is shown as 0.
            Text(text = max(0, seconds).toString(), modifier = Modifier.align(Alignment.Center), color = colorTime, style = MaterialTheme.typography.titleLarge)
        }

        // Only the two multiplayer modes show player 1's bar; otherwise only player 0 is drawn.
        if (regim == GameViewModel.GameRegim.MultiplayerOnline || regim == GameViewModel.GameRegim.MultiplayerChronics) {
            UiPlayerBar(vm, 1, Modifier
                .width(maxWidth / 2.4f)
                .align(Alignment.TopEnd)
            )
        }
    }
}
