/*
 * Sets the app-wide look and hands shared services to every screen. The top-level composable turns
 * off window inset fitting, hides the status and navigation bars, and makes their icon colours
 * follow the dark flag. It then provides the colour scheme and the services held by the
 * application's container through composition locals. Last, it wraps the content in MaterialTheme
 * and a full-screen Surface. Screens read the services through `current` on these locals, so they
 * must sit inside this theme.
 */
package ru.elvaNex.src.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import ru.elvaNex.src.auxiliary.OnlineProvider
import ru.elvaNex.src.auxiliary.ShopProvider
import ru.elvaNex.src.modules.AdsProvider
import ru.elvaNex.src.modules.App
import ru.elvaNex.src.modules.AssetsRepository
import ru.elvaNex.src.modules.AudioTManager
import ru.elvaNex.src.modules.ReviewAndUpdate
import ru.elvaNex.src.modules.SettingsRepository

 /**
  * Unlike the service locals below, colours fall back to appColorScheme when nothing provides
  * them.
  */
 val LocalAppColors = staticCompositionLocalOf { appColorScheme }
 /**
  * Reading this or any of the other service locals outside a provider throws IllegalStateException
  * from error.
  */
 val LocalShopProvider = staticCompositionLocalOf<ShopProvider> { error("LocalShopProvider is not provided") }
 val LocalReviewAndUpdate = staticCompositionLocalOf<ReviewAndUpdate> { error("LocalReviewUpdate is not provided") }
 val LocalOnlineProvider = staticCompositionLocalOf<OnlineProvider> { error("LocalOnlineProvider is not provided") }
 val LocalAdsProvider = staticCompositionLocalOf<AdsProvider> { error("LocalAdsProvider is not provided") }
 val LocalSettingsRepository = staticCompositionLocalOf<SettingsRepository> { error("LocalSettingsRepository is not provided") }
 val LocalAssetsRepository = staticCompositionLocalOf<AssetsRepository> { error("LocalAssetsRepository is not provided") }
 val LocalAudioManager = staticCompositionLocalOf<AudioTManager> { error("LocalAudioManager is not provided") }



@Composable
fun WordByWordTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    val view= LocalView.current
    // Assumes the view's context is an Activity; any other context fails this cast.
    val window = (view.context as Activity).window
    val typography = appTypography()

    // Настройка системных отступов
    WindowCompat.setDecorFitsSystemWindows(window, false)
    // Keyed on window, view and darkTheme, so the lambda is rebuilt only when one of them changes.
    val sideEffect = remember(window, view, darkTheme) {
        {
            val insetsController = WindowCompat.getInsetsController(window, view)
            // When darkTheme is false, the bars are treated as light and get dark icons.
            insetsController.isAppearanceLightStatusBars = !darkTheme
            insetsController.isAppearanceLightNavigationBars = !darkTheme
            // Скрываем системные бары
            insetsController.hide(WindowInsetsCompat.Type.navigationBars())
            insetsController.hide(WindowInsetsCompat.Type.statusBars())
            // Hidden bars come back briefly after a swipe from the screen edge.
            insetsController.systemBarsBehavior = WindowInsetsControllerCompat.
                BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }
    // SideEffect runs the lambda after each successful composition.
    SideEffect(sideEffect)

    val context = LocalContext.current.applicationContext
    // Requires the application class to be App; the container supplies one instance of each
    // service.
    val container = (context as App).appContainer

    CompositionLocalProvider(
        LocalAppColors provides appColorScheme,
        LocalAdsProvider provides container.adsProvider,
        LocalShopProvider provides container.shopProvider,
        LocalReviewAndUpdate provides container.reviewAndUpdate,
        LocalSettingsRepository provides container.settingsRepository,
        LocalOnlineProvider provides container.onlineProvider,
        LocalAssetsRepository provides container.assetsRepository,
        LocalAudioManager provides container.audioManager
    ) {
        // Reads LocalAppColors inside the provider, so it gets the value provided above.
        MaterialTheme(
            colorScheme = LocalAppColors.current.base,
            typography = typography
        ) {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = LocalAppColors.current.base.background
            ) {
                // The content is drawn on the scheme's background colour and can read every local
                // provided above.
                content()
            }
        }
    }
}
