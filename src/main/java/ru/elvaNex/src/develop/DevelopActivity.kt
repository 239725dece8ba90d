/*
 * Hosts the developer screen. DevelopActivity sets the themed content, and UiDevelopScreen draws a
 * cropped background image under a transparent Scaffold whose bottom navigation bar switches
 * between seven section composables. The bar's order comes from the remembered items list, and the
 * body's when block picks a section by the same index, so the two must stay in step. The top-bar
 * button finishes the hosting activity.
 */
package ru.elvaNex.src.develop

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Games
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.MiscellaneousServices
import androidx.compose.material.icons.filled.Person2
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.TableRows
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import ru.elvaNex.src.R
import ru.elvaNex.src.modules.findActivity
import ru.elvaNex.src.modules.safeStartActivity
import ru.elvaNex.src.ui.theme.LocalAppColors
import ru.elvaNex.src.ui.theme.WordByWordTheme
import ru.elvaNex.src.develop.DevelopActivity.Screen

class DevelopActivity : ComponentActivity() {
    companion object {
        /**
         * Builds an explicit intent for DevelopActivity from the caller's context and hands it to
         * safeStartActivity instead of calling startActivity directly.
         */
        fun launch(context: Context) {
            context.safeStartActivity(Intent(context, DevelopActivity::class.java))
        }
    }

    /**
     * Each object is one bottom-bar section; title serves both as the item label and as the icon's
     * content description.
     */
    sealed class Screen(val title: String, val icon: ImageVector) {
        object DbSett : Screen("DbSett", Icons.Default.Settings)
        object DataStore : Screen("DataStore", Icons.Default.Tune)
        object Users : Screen("Игроки", Icons.Default.Person2)
        object Rooms : Screen("Комнаты", Icons.Default.Games)
        object Tables : Screen("Таблицы", Icons.Default.TableRows)
        object Chronics : Screen("Хроники", Icons.Default.History)
        object Service : Screen("Сервис", Icons.Default.MiscellaneousServices)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // super.onCreate has to run first; the whole UI comes from the UiDevelopScreen composable.
        setContent { WordByWordTheme(true) { UiDevelopScreen() } }
    }
}

/*
 * Preview всего экрана DevelopActivity (с баром навигации и фоном).
 */
@Preview
@Composable
fun PreviewDevelopActivity() {
    // Renders the screen without the WordByWordTheme wrapper that onCreate adds.
    Box { UiDevelopScreen() }
}

/*
 * Основной UI DevelopActivity: фон, Scaffold, навигация между разделами.
 * При выборе пункта нижнего бара отображает соответствующий экран.
 */
@Composable
fun UiDevelopScreen() {
    val context = LocalContext.current

    Box(modifier = Modifier.fillMaxSize()) {
        Image(
            painter = painterResource(id = R.drawable.backgroung_board),
            contentDescription = "Background",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // The order here fixes each section's index: Rooms is 0, Users 1, up to Service at 6, and
        // the when block below relies on exactly these positions. Remembered so the list is built
        // once rather than on every recomposition.
        val items = remember {
            listOf(
                Screen.Rooms,
                Screen.Users,
                Screen.Chronics,
                Screen.DbSett,
                Screen.DataStore,
                Screen.Tables,
                Screen.Service
            )
        }
        // Index into items of the visible section, starting at 0 so Rooms opens first. Plain
        // remember keeps it only across recompositions, so a recreated activity goes back to
        // Rooms.
        var selectedIndex by remember { mutableIntStateOf(0) }

        // The transparent container lets the background image drawn above show through, and the
        // safeDrawing insets become the paddingValues handed to each section.
        Scaffold(
            topBar = {
                IconButton(
                    onClick = { context.findActivity()?.finish() }
                ) {
                    // Icon for the exit button. Its click finishes the activity found from the
                    // context; if findActivity returns null, the safe call makes the tap do
                    // nothing.
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.Logout,
                        tint = Color.Red,
                        contentDescription = "Exit"
                    )
                }
            },
            bottomBar = {
                val appColors = LocalAppColors.current

                NavigationBar(
                    containerColor = appColors.navigationBar
                ) {
                    // Each item is selected when its position equals selectedIndex, and a tap
                    // stores that position, which recomposes the body. Example: tapping the third
                    // item sets selectedIndex to 2 and shows UiDevelopChronicsScreen.
                    items.forEachIndexed { index, screen ->
                        NavigationBarItem(
                            icon = {
                                Image(
                                    imageVector = screen.icon,
                                    contentDescription = screen.title,
                                    modifier = Modifier
                                        .scale(1.2f)
                                        .size(32.dp),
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
                                ),
                            modifier = Modifier
                                .padding(start = 0.dp, top = 5.dp, end = 0.dp, bottom = 0.dp)
                        )
                    }
                }
            },
            containerColor = Color.Transparent,
            contentWindowInsets = WindowInsets.safeDrawing
        ) { paddingValues ->
            when (selectedIndex) {
                // These branches mirror the items order. With no else, an index outside 0..6 would
                // show nothing, but selectedIndex only ever takes positions from items.
                0 -> UiDevelopRoomsScreen(paddingValues)
                1 -> UiDevelopUsersScreen(paddingValues)
                2 -> UiDevelopChronicsScreen(paddingValues)
                3 -> UiDevelopDbSettScreen(paddingValues)
                4 -> UiDevelopDataStoreScreen(paddingValues)
                5 -> UiDevelopTablesScreen(paddingValues)
                6 -> UiDevelopServiceScreen(paddingValues)
            }
        }
    }
}
