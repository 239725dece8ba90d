package ru.elvaNex.src.develop

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Games
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.MiscellaneousServices
import androidx.compose.material.icons.filled.Person2
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.TableRows
import androidx.compose.material.icons.filled.Tune
import androidx.compose.ui.graphics.vector.ImageVector
import ru.elvaNex.src.modules.safeStartActivity

class DevelopActivity : ComponentActivity() {
    companion object {
        fun launch(context: Context) {
            // The intent carries no extras, so the screen needs no input from the caller.
            context.safeStartActivity(Intent(context, DevelopActivity::class.java))
        }
    }

    /**
     * Sealed, so a when over Screen must list every entry; adding a screen breaks such expressions
     * until they handle it.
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
        // super.onCreate has to run first; the whole UI comes from the DevelopScreen composable.
        setContent { DevelopScreen() }
    }
}
