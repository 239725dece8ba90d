/*
 * Stand-in for the RuStore app update SDK (ru.rustore.sdk.appupdate), which no package registry
 * serves.
 */
package ru.rustore.sdk.appupdate.manager.factory

import android.content.Context
import ru.rustore.sdk.appupdate.manager.RuStoreAppUpdateManager

object RuStoreAppUpdateManagerFactory {
    fun create(context: Context): RuStoreAppUpdateManager = RuStoreAppUpdateManager()
}
