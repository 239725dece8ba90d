package ru.elvaNex.src.game

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.elvaNex.src.R
import ru.elvaNex.src.ui.theme.LocalAudioManager

/**
 * Игровой экран: панель игроков, пейджер, атмосфера, использованные и доступные буквы, нижняя панель.
 * Пока игра не готова, ничего не показывает.
 */
@Composable
fun UiGamePlaying(vm: GameViewModel) {
    val gameReady by vm.gameReady.collectAsStateWithLifecycle()
    val mood by vm.mood.collectAsStateWithLifecycle()
    // Returns before the music effect is registered, so game music starts only once the game is
    // ready. Both flows are collected first, so their subscriptions stay active while waiting.
    if (!gameReady) return
    val context = LocalContext.current
    val am = LocalAudioManager.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // Фоновая музыка игры следует за жизненным циклом экрана
    DisposableEffect(lifecycleOwner, am) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> am.onAppForegrounded(context, R.raw.fon_game)
                Lifecycle.Event.ON_PAUSE -> am.onAppBackgrounded()
                else -> Unit
            }
        }
        // A newly added observer is replayed the events up to the current state, so music starts
        // at once if the screen is already resumed.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    BoxWithConstraints(modifier = Modifier.fillMaxSize().safeDrawingPadding()) {
        val density = LocalDensity.current
        val constW = maxWidth
        Column(modifier = Modifier.fillMaxSize()) {
            Spacer(modifier = Modifier.height(16.dp))
            UiPlayersBar(vm, constW)

            BoxWithConstraints(modifier = Modifier.fillMaxWidth().weight(1f)) {
                // Holds the atmosphere block's height in pixels. It is zero until the first
                // measurement, so on the first frame the pager may take nearly all the height.
                var atmosphereH by remember { mutableIntStateOf(0) }
                // Пейджер занимает место, оставшееся после блока атмосферы и отступов
                val farHeight = (maxHeight - density.toDp(atmosphereH) - 12.dp).coerceAtLeast(0.dp)
                Column(modifier = Modifier.fillMaxWidth().wrapContentHeight()) {
                    UiPager(vm, modifier = Modifier.fillMaxWidth().heightIn(min = 0.dp, max = farHeight))
                    Spacer(modifier = Modifier.height(4.dp))
                    UiAtmosphere(vm, constW, mood, modifier = Modifier.onSizeChanged { atmosphereH = it.height })
                    Spacer(modifier = Modifier.height(8.dp))
                }
            }

            UiUsedLetters(vm, constW)
            UiAvailableLetters(vm)
            UiBottomBar(vm, modifier = Modifier)
        }
    }
}
