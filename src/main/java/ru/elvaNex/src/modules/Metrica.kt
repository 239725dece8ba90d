/*
 * Reports the current player's saved state to AppMetrica as a user profile, but only in builds
 * that are not debuggable. The constructor activates the SDK and activity auto-tracking when the
 * build is not debuggable. sendProfile repeats the same check, so in debug builds neither does
 * anything. sendProfile reads the current value of each SettingsRepository flow, adds them and the
 * installer package as custom attributes, and reports them. Any exception silently drops the whole
 * report.
 */
package ru.elvaNex.src.modules

import android.app.Application
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig
import io.appmetrica.analytics.profile.Attribute
import io.appmetrica.analytics.profile.UserProfile
import kotlinx.coroutines.flow.first

/**
 * Модуль Метрики
 */
class Metrica(
    application: Application,
    private val settingsRepo: SettingsRepository
) {
    /**
     * Конструктор класса
     */
    init {
        // Если это дебаг версия то не запускаем Метрику
        if( !isDebuggable(application)) {
            // Подключаем Яндекс Метрику
            val config = AppMetricaConfig.newConfigBuilder(METRICA_KEY).build()
            // Activation has to come before enableActivityAutoTracking and before any
            // reportUserProfile call. sendProfile repeats the debuggable check so that it never
            // reports through an SDK this class did not activate.
            AppMetrica.activate( application.applicationContext, config)
            AppMetrica.enableActivityAutoTracking(application)
        }
    }

    /**
     * Ключ метрики
     */
    companion object {
        /**
         * Passed to newConfigBuilder when the SDK is activated in the constructor.
         */
        const val METRICA_KEY = "<APPMETRICA_API_KEY>"
    }

    /**
     * Отправка профиля в Метрику
     */
    @Suppress("DEPRECATION")
    suspend fun sendProfile(app: Application) {

        // Если это дебаг версия то не работаем с Метрикой
        if( isDebuggable( app)) {
            return
        }

        // Любая ошибка прерывает отправку профиля
        try {
            // first() suspends until the flow emits, takes that one value and then stops
            // collecting.
            val idLong = settingsRepo.userId.first()
            // toInt keeps only the low 32 bits, so a Long above Int.MAX_VALUE can wrap to zero or
            // a negative number and end the send at the check below.
            val id = idLong.toInt()

            // если ID еще не получен то выходим
            if (id <= 0) {
                return
            }

            // Определяем источник установки
            var store = ""
            try {
                // The package that installed this app. None (a manual install) gives "-", and if
                // the lookup throws, store keeps its initial value and the profile is still sent.
                val install = app.packageManager.getInstallerPackageName(app.packageName)
                if (install != null) {
                    store = install
                } else {
                    store = "-"
                }

            } catch (ignored: Exception) {
            }

            // Подготавливаем профиль пользователя
            val userProfileBuilder = UserProfile.newBuilder().apply( Attribute.customString("store").withValue(store))
            val nickname = settingsRepo.nickname.first()
            val userId = settingsRepo.userId.first().toInt()
            val vip = settingsRepo.vip.first()
            val coins = settingsRepo.coins.first().toInt()
            val tokens = settingsRepo.tokens.first().toInt()
            val pivos = settingsRepo.freePivos.first().toInt()
            val meds = settingsRepo.freeMedovuhas.first().toInt()
            val sbitens = settingsRepo.freeSbitens.first().toInt()
            // Only the number of opened stands is reported, not which stands they are.
            val stands = settingsRepo.openedStands.first().size
            val carousingAds = settingsRepo.countCarousingAdsWatched.first().toInt()
            val shopAds = settingsRepo.countShopAdsWatched.first().toInt()

            userProfileBuilder.apply( Attribute.customString("nickname").withValue(nickname))
            // Each numeric attribute goes through Int and then Double because customNumber takes a
            // Double, so 1500 coins are sent as 1500.0.
            userProfileBuilder.apply( Attribute.customNumber("id").withValue(userId.toDouble()))
            userProfileBuilder.apply( Attribute.customBoolean("vip").withValue(vip))
            userProfileBuilder.apply( Attribute.customNumber("coins").withValue(coins.toDouble()))
            userProfileBuilder.apply( Attribute.customNumber("tokens").withValue(tokens.toDouble()))
            userProfileBuilder.apply( Attribute.customNumber("freePivos").withValue(pivos.toDouble()))
            userProfileBuilder.apply( Attribute.customNumber("freeMedovuhas").withValue(meds.toDouble()))
            userProfileBuilder.apply( Attribute.customNumber("freeSbitens").withValue(sbitens.toDouble()))
            userProfileBuilder.apply( Attribute.customNumber("openedStands").withValue(stands.toDouble()))
            userProfileBuilder.apply( Attribute.customNumber("countCarousingAdsWatched").withValue(carousingAds.toDouble()))
            userProfileBuilder.apply( Attribute.customNumber("countShopAdsWatched").withValue(shopAds.toDouble()))

            val userProfile = userProfileBuilder.build()
            // Reached only when every read succeeded, so a report always carries all twelve
            // attributes built above.
            AppMetrica.reportUserProfile(userProfile)
        }
        catch ( ex: java.lang.Exception ) {
            // Errors from reading the flows or building the profile end here with no logging or
            // retry, so the caller cannot tell whether a profile was sent.
            return
        }
    }

}
