/*
 * Stand-in for the RuStore app update SDK models (ru.rustore.sdk.appupdate.model), which no
 * package registry serves.
 */
package ru.rustore.sdk.appupdate.model

object UpdateAvailability {
    const val UNKNOWN = 0
    const val UPDATE_NOT_AVAILABLE = 1
    const val UPDATE_AVAILABLE = 2
}

data class AppUpdateInfo(val updateAvailability: Int)

class AppUpdateOptions private constructor(val appUpdateType: Int) {
    class Builder {
        private var appUpdateType = 0
        fun appUpdateType(appUpdateType: Int): Builder = apply { this.appUpdateType = appUpdateType }
        fun build(): AppUpdateOptions = AppUpdateOptions(appUpdateType)
    }
}
