/*
 * Hosts the app's single Compose screen and passes incoming intents to the RuStore pay intent
 * interactor. On creation it also locks portrait orientation, installs a debug-only crash toast,
 * starts loading profile metrics, ads and sound effects, and renders UiMainScreen with a view
 * model built from the App container. Nested Screen objects pair navigation titles with icons.
 */
package ru.elvaNex.src

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.annotation.DrawableRes
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.model.SdkTheme
import ru.elvaNex.src.modules.App
import ru.elvaNex.src.modules.isDebuggable
import ru.elvaNex.src.ui.theme.WordByWordTheme

class MainActivity : ComponentActivity() {


    private val intentInteractor by lazy { RuStorePayClient.instance.intentInteractor }

    private val settingsRepo by lazy { (application as App).appContainer.settingsRepository }
    private val audioManager by lazy { (application as App).appContainer.audioManager }
    /**
     * The lazy dependencies are resolved only when the factory first runs, and viewModels keeps
     * the same instance across configuration changes.
     */
    private val mainViewModel: MainViewModel by viewModels {
        MainViewModelFactory(settingsRepo, audioManager)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity has a non-null bundle, so its launch intent is not processed a
        // second time.
        if (savedInstanceState == null) {
            intentInteractor.proceedIntent(intent, SdkTheme.LIGHT)
        }

        enableEdgeToEdge()
        threadExceptionCatch()
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        // These loads run in lifecycleScope and are cancelled if the activity is destroyed;
        // setContent below does not wait for them.
        lifecycleScope.launch {
            with((application as App).appContainer) {
                metrica.sendProfile(this@MainActivity.application)
                adsProvider.loadRewarded(this@MainActivity)
                adsProvider.loadInterstitial(this@MainActivity)
                audioManager.loadAllEffects(this@MainActivity)
            }
        }
        setContent { WordByWordTheme(true) { UiMainScreen(mainViewModel) } }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intentInteractor.proceedIntent(intent, SdkTheme.LIGHT)
    }

    private fun threadExceptionCatch() {
        // In non-debuggable builds the default handler stays unchanged.
        if (!isDebuggable(this)) return
        Thread.setDefaultUncaughtExceptionHandler { _, throwable ->
            runOnUiThread {
                Toast.makeText(this@MainActivity, throwable.message ?: "ERROR", Toast.LENGTH_LONG)
                    .show()
            }
        }
    }


    sealed class Screen(val title: String, @param:DrawableRes val iconId: Int) {
        object Home : Screen("Главная", R.drawable.navi_home)
        object Rating : Screen("Доска почета", R.drawable.navi_rating)
        object Profile : Screen("Профиль", R.drawable.navi_profile)
        object Tournament : Screen("Турнир", R.drawable.navi_tournament)
        object Carousing : Screen("Кутёж", R.drawable.navi_carousing)
    }
}
