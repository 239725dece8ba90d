/*
 * Shows a developer screen that displays stored game values and changes them with buttons.
 * UiDevelopDataStoreScreen reads the settings repository and online provider from composition
 * locals, builds a DevelopDataStoreViewModel through its factory, and places UiContent inside
 * ScreenTemplate. UiContent turns each view-model flow into Compose state and draws each value as
 * a counter row (UiItemInt) or an action button (UiItemBut). Every tap only calls a view-model
 * method, so the screen changes only when the matching flow emits a new value.
 */
package ru.elvaNex.src.develop

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.elvaNex.src.R
import ru.elvaNex.src.screens.ScreenTemplate
import ru.elvaNex.src.ui.theme.LocalAppColors
import ru.elvaNex.src.ui.theme.LocalOnlineProvider
import ru.elvaNex.src.ui.theme.LocalSettingsRepository

@Composable
fun UiDevelopDataStoreScreen(paddingValues: PaddingValues) {
    val repository = LocalSettingsRepository.current
    val onlineProvider = LocalOnlineProvider.current
    // viewModel() returns the view model this owner already holds, so the factory is used only on
    // first creation. The factory itself is remembered with the repository as its key, so a new
    // one is built only when the repository changes.
    val viewModel: DevelopDataStoreViewModel = viewModel(factory = remember(repository) {
        DevelopDataStoreViewModelFactory(
            repository,
            onlineProvider
        )
    })

    ScreenTemplate(paddingValues = paddingValues, background = R.drawable.backgroung_board, content = {
        UiContent(vm = viewModel)
    })
}

@Composable
private fun UiContent(vm: DevelopDataStoreViewModel) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, and each
    // emitted value triggers a recomposition of the rows that read it.
    val coins by vm.coins.collectAsStateWithLifecycle()
    val tokens by vm.tokens.collectAsStateWithLifecycle()
    val freePivos by vm.freePivos.collectAsStateWithLifecycle()
    val freeMedovuhas by vm.freeMedovuhas.collectAsStateWithLifecycle()
    val freeSbitens by vm.freeSbitens.collectAsStateWithLifecycle()
    val greetings by vm.greetings.collectAsStateWithLifecycle()
    val tutorial by vm.tutorial.collectAsStateWithLifecycle()
    val ratingInfo by vm.ratingInfo.collectAsStateWithLifecycle()
    val tournamentInfo by vm.tournamentInfo.collectAsStateWithLifecycle()
    val carousingInfo by vm.carousingInfo.collectAsStateWithLifecycle()
    val standsInfo by vm.standsInfo.collectAsStateWithLifecycle()
    // Only the size of this collection is used, in the title of the clear button.
    val chroniclesCompleted by vm.chronicsCompleted.collectAsStateWithLifecycle()
    val vip by vm.vip.collectAsStateWithLifecycle()

    val scroll = rememberScrollState()

    // verticalScroll lets the column grow taller than the screen, and spacedBy puts 12 dp between
    // rows.
    Column(
        modifier = Modifier
            .padding(12.dp)
            .verticalScroll(scroll),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Each lambda is remembered with vm as its key, so recompositions pass the same instances.
        // The step is passed as a signed amount: with 250 coins shown, the left button calls
        // upCoins(-100) and the right button calls upCoins(100).
        UiItemInt(
            title = "coins",
            value = coins,
            onUp = remember(vm) { {vm.upCoins(100)} },
            onDown = remember(vm) { {vm.upCoins(-100)} },
        )
        UiItemInt(
            title = "tokens",
            value = tokens,
            onUp = remember(vm) { {vm.upTokens(10)} },
            onDown = remember(vm) { {vm.upTokens(-10)} }
        )
        UiItemInt(
            title = "freePivos",
            value = freePivos,
            onUp = remember(vm) { {vm.upFreePivos(1)} },
            onDown = remember(vm) { {vm.upFreePivos(-1)} },
        )
        UiItemInt(
            title = "freeMedovuhas",
            value = freeMedovuhas,
            onUp = remember(vm) { {vm.upFreeMedovuhas(1)} },
            onDown = remember(vm) { {vm.upFreeMedovuhas(-1)} },
        )
        UiItemInt(
            title = "freeSbitens",
            value = freeSbitens,
            onUp = remember(vm) { {vm.upFreeSbitens(1)} },
            onDown = remember(vm) { {vm.upFreeSbitens(-1)} },
        )
        // The boolean is shown as 1 or 0. Up always sets true and down always sets false, so
        // repeated taps never move the value past 1 or below 0.
        UiItemInt(
            title = "туториал",
            value = if (tutorial) 1 else 0,
            onUp = remember(vm) { {vm.setTutorial(true)} },
            onDown = remember(vm) { {vm.setTutorial(false)} },
        )
        UiItemInt(
            title = "Vip",
            value = if (vip) 1 else 0,
            onUp = remember(vm) { {vm.setVip(true)} },
            onDown = remember(vm) { {vm.setVip(false)} },
        )
        // The count is built into the label, so three completed chronicles read "Clear chronics
        // (3)".
        UiItemBut(
            title = "Clear chronics (${chroniclesCompleted.size})",
            onClick = remember(vm) { {vm.clearChronics()} }
        )
        UiItemBut(
            title = "Разгул +100",
            onClick = remember(vm) { {vm.upCarousing()} }
        )
        UiItemBut(
            title = "New Day",
            onClick = remember(vm) { {vm.newDay()} }
        )
        UiItemBut(
            title = "New Larchick",
            onClick = remember(vm) { {vm.newLarchick()} }
        )
        UiItemBut(
            title = "Open all stands",
            onClick = remember(vm) { {vm.openAllStands()} }
        )
    }
}

/**
 * Draws a rounded card row with three parts of equal weight: the onDown button on the left, the
 * value above the title in the middle, and the onUp button on the right.
 */
@Composable
private fun UiItemInt(
    title: String,
    value: Int,
    onUp: () -> Unit,
    onDown: () -> Unit,
) {
    val shape = RoundedCornerShape(8.dp)

    Row(
        modifier = Modifier
            .background(
                color = LocalAppColors.current.profileCard,
                shape = shape
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        IconButton(
            onClick = onDown,
            modifier = Modifier.weight(1f)
        ) { }
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The value shows exactly what the caller passed, whether it is a counter or a flag
            // mapped to 1 or 0.
            Text(value.toString())
            // The title is limited to one line and ends with an ellipsis, so a long name can't
            // make the row taller.
            Text(
                text = title,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        IconButton(
            onClick = onUp,
            modifier = Modifier.weight(1f)
        ) { }
    }
}

/**
 * Draws a full-width rounded card with a centered text button that runs onClick on each tap.
 */
@Composable
private fun UiItemBut(
    title: String,
    onClick: () -> Unit
) {
    val shape = RoundedCornerShape(8.dp)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = LocalAppColors.current.profileCard,
                shape = shape
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        TextButton(
            onClick = onClick
        ) {
            // The text color comes from the theme's onBackground color rather than the button's
            // default color.
            Text(
                text = title,
                color = LocalAppColors.current.base.onBackground
            )
        }
    }
}
