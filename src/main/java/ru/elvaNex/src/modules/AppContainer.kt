/*
 * Acts as a hand-written dependency container. Each service is created lazily on first access and
 * then reused, and many of them share the one settings repository.
 */
package ru.elvaNex.src.modules

import android.app.Application
import ru.elvaNex.src.auxiliary.OnlineProvider
import ru.elvaNex.src.auxiliary.ShopProvider

class AppContainer(application: Application) {
    /**
     * Services get the application context rather than an Activity, so they can outlive any
     * screen.
     */
    private val appContext = application.applicationContext

    val settingsRepository: SettingsRepository by lazy { DataStoreSettingsRepository(appContext.settingsDataStore) }

    val shopProvider: ShopProvider by lazy { ShopProvider() }

    val metrica by lazy { Metrica(application, settingsRepository) }

    val reviewAndUpdate: ReviewAndUpdate by lazy { ReviewAndUpdate(settingsRepository, application) }

    val adsProvider: AdsProvider by lazy { AdsProvider(appContext, settingsRepository) }

    val assetsRepository: AssetsRepository by lazy { AssetsRepository(appContext.assets) }

    val onlineProvider: OnlineProvider by lazy { OnlineProvider(settingsRepository) }

    val audioManager : AudioTManager by lazy { AudioTManager(appContext, settingsRepository) }
}
