package ru.elvaNex.src.game

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.elvaNex.src.R
import ru.elvaNex.src.game.GameViewModel.DialogState
import ru.elvaNex.src.game.GameViewModel.GameRegim
import ru.elvaNex.src.game.GameViewModel.Letter
import ru.elvaNex.src.game.GameViewModel.LetterFromSet
import ru.elvaNex.src.game.GameViewModel.Player
import ru.elvaNex.src.modules.UiImageFrame

@Composable
fun UiBottomBar(
    vm: GameViewModel,
    modifier: Modifier
) {
    // Collected with the lifecycle, so collection stops while the screen is below STARTED. This
    // one count drives both the button image and whether it can be clicked.
    val substitutions = vm.substitutions.collectAsStateWithLifecycle()
    // Weights 1:3:1 split the width left after 20 dp of padding and two 20 dp gaps. For a 400 dp
    // bar that leaves 340 dp, split 68/204/68.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        // Back opens the Exit dialog instead of leaving the screen directly.
        IconButton(
            modifier = Modifier
                .weight(1f),
            onClick = { vm.showDialog(DialogState.Exit(), true) },
        ) {
            Icon(imageVector = Icons.Default.ArrowBack, contentDescription = null)
        }
        // the button image shows how many substitutions are left
        val ikoSubstitutions = when (substitutions.value) {
            // Only 1, 2 and 3 have their own image. Every other count, including 0 and negatives,
            // uses button_refresh0.
            1 -> R.drawable.button_refresh1
            2 -> R.drawable.button_refresh2
            3 -> R.drawable.button_refresh3
            else -> R.drawable.button_refresh0
        }
        Box(
            modifier = Modifier
                .weight(3f),
            contentAlignment = Alignment.Center
        ) {
            // The 240 dp cap keeps the image from growing past that width on wide screens, centred
            // in its box. Clicks are allowed only while at least one substitution is left.
            UiImageFrame(
                modifier = Modifier
                    .widthIn(max = 240.dp),
                imageResID = ikoSubstitutions,
                contentScale = ContentScale.FillWidth,
                allowClick = substitutions.value >= 1,
                onClick = { vm.refreshAvailabled() }
            )
        }

        IconButton(
            modifier = Modifier
                .weight(1f),
            onClick = {
                vm.returnLetterToAvailabled(null)
            },
        ) {
            Icon(imageVector = Icons.Default.Refresh, contentDescription = null)
        }
    }
}


/**
 * These helpers only read or write .value. A read made during composition still subscribes the
 * caller to recomposition, just as reading the state inline would.
 */
private fun setGamePlayingIntState(
    state: MutableIntState,
    value: Int
) {
    state.intValue = value
}

private fun readGamePlayingFlag(
    state: State<Boolean>
) = state.value

private fun readGamePlayingInt(
    state: State<Int>
) = state.value



private fun readPagerRegim(
    state: State<GameRegim>,
) = state.value

internal fun readPagerInt(
    state: State<Int>
) = state.value

private fun setPagerScrollPos(
    state: MutableState<ColumnScrollPos>,
    scrollPos: ColumnScrollPos
) {
    state.value = scrollPos
}






private fun readPagePlayer(
    state: State<Player>,
) = state.value

internal fun readPagePlayerFlag(
    state: State<Boolean>,
) = state.value






private fun setLetterState(
    state: MutableState<Letter>,
    value: Letter
) {
    state.value = value
}

private fun readAvailableLetters(
    state: State<List<LetterFromSet>>,
) = state.value

private fun setLetterCellAvailableInt(
    state: MutableIntState,
    value: Int
) {
    state.intValue = value
}

internal fun setUsedLettersFloat(
    state: MutableFloatState,
    value: Float
) {
    state.floatValue = value
}

internal fun readUsedLetters(
    state: State<List<LetterFromSet>>
) = state.value

private fun readGameInfoMessage(
    state: State<String>
) = state.value

internal fun setTimedMessage(
    state: MutableState<String>,
    message: String
) {
    state.value = message
}





private fun readPlayersBarRegim(
    state: State<GameRegim>,
) = state.value

private fun readPlayersBarInt(
    state: State<Int>
) = state.value

private fun readPlayerBarInt(
    state: State<Int>
) = state.value

private fun readPlayerBarText(
    state: State<String>
) = state.value

private fun readPlayerBarCount(
    state: State<Int>
) = state.value
