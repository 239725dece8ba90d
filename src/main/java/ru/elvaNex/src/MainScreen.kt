/*
 * Builds the main menu screen. It starts the menu music, keeps the selected tab as local
 * composition state, and swaps the Scaffold body between five tab screens. Each tab screen gets
 * the Scaffold's padding, which covers the bottom bar and the safe-drawing insets. A dialog
 * overlay is driven by mainViewModel.dialog: the view model decides which dialog shows, and the
 * screen only reports back through onGreetingsShowed and hideDialog.
 */
package ru.elvaNex.src

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.elvaNex.src.MainActivity.Screen
import ru.elvaNex.src.auxiliary.UiDialogEditNickname
import ru.elvaNex.src.game.UiScreenMusic
import ru.elvaNex.src.modules.DialogButton
import ru.elvaNex.src.modules.UiDialog
import ru.elvaNex.src.screens.carousing.CarousingScreen
import ru.elvaNex.src.screens.home.UiHomeScreen
import ru.elvaNex.src.screens.profile.ProfileScreen
import ru.elvaNex.src.screens.rating.UiRatingScreen
import ru.elvaNex.src.screens.tournament.TournamentScreen
import ru.elvaNex.src.ui.theme.LocalAppColors

/*
 * Основной UI MainActivity: Scaffold с нижним баром из пяти вкладок, диалоги приветствия/ника
 * и музыка меню.
 */
@Composable
fun UiMainScreen(mainViewModel: MainViewModel) {
    // Музыка меню следует за жизненным циклом экрана, как музыка игры в GameActivity
    UiScreenMusic(R.raw.fon)

    // The list is remembered, so it is built once while the screen stays composed. Its order fixes
    // the tab indexes, for example 0 is Home and 4 is Carousing, so reordering it changes both the
    // bar layout and the first tab.
    val items = remember {
        listOf(Screen.Home, Screen.Rating, Screen.Profile, Screen.Tournament, Screen.Carousing)
    }
    // Starts at 0, so Home opens first. A plain remember loses the value when this composable
    // leaves composition or the activity is recreated, and the screen then returns to Home.
    var selectedIndex by remember { mutableIntStateOf(0) }

    // The dialogs are declared after the Scaffold inside this Box, so they draw above the tabs and
    // the bottom bar.
    Box(modifier = Modifier.fillMaxSize()) {
        Scaffold(
            bottomBar = {
                NavigationBar(
                    modifier = Modifier.paint(
                        painterResource(R.drawable.navi_background),
                        contentScale = ContentScale.FillBounds
                    ),
                    containerColor = Color.Transparent
                ) {
                    // An item is selected when its index equals selectedIndex. Tapping it writes
                    // that index, which recomposes this screen, so both the highlight and the body
                    // below follow the tap. Label colours come from the app palette.
                    items.forEachIndexed { index, screen ->
                        NavigationBarItem(
                            icon = {
                                Image(
                                    painter = painterResource(screen.iconId),
                                    contentDescription = screen.title,
                                    modifier = Modifier.size(32.dp),
                                    contentScale = ContentScale.Inside
                                )
                            },
                            label = { Text(screen.title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                            selected = selectedIndex == index,
                            onClick = { selectedIndex = index },
                            colors = NavigationBarItemDefaults
                                .colors(
                                    unselectedTextColor = LocalAppColors.current.textColorDisabled,
                                    selectedTextColor = LocalAppColors.current.base.onBackground
                                )
                        )
                    }
                }
            },
            contentWindowInsets = WindowInsets.safeDrawing
        ) { paddingValues ->
            when (items[selectedIndex]) {
                // The body is picked by the screen at the selected index, not by the index itself,
                // so this mapping stays right even if the list is reordered.
                Screen.Home -> UiHomeScreen(paddingValues)
                Screen.Rating -> UiRatingScreen(paddingValues)
                Screen.Profile -> ProfileScreen(paddingValues)
                Screen.Tournament -> TournamentScreen(paddingValues)
                Screen.Carousing -> CarousingScreen(paddingValues)
            }
        }

        // Диалоги приветствия и смены ника рисуются поверх вкладок
        val dialog by mainViewModel.dialog.collectAsStateWithLifecycle()
        // A new value from the view model recomposes only this overlay. The tab selection above is
        // kept while dialogs come and go.
        when (dialog) {
            // The button passes a method reference to the view model, so closing the greeting and
            // any follow-up step are decided there.
            MainViewModel.DialogState.Greetings -> UiDialog(
                text = stringResource(R.string.greetings),
                textAlign = TextAlign.Justify,
                buttons = arrayListOf(DialogButton(R.drawable.button_go, onClick = mainViewModel::onGreetingsShowed))
            )

            // Completing and dismissing both call hideDialog. They differ only in the true
            // argument passed on dismiss.
            MainViewModel.DialogState.EditNickName -> UiDialogEditNickname(
                onComplete = { mainViewModel.hideDialog() },
                onDismiss = { mainViewModel.hideDialog(true) }
            )

            // No dialog state draws nothing over the tabs.
            null -> Unit
        }
    }
}
