/*
 * Stand-in for the RuStore app update SDK (ru.rustore.sdk.appupdate), which no package registry
 * serves. Only the members this app calls exist here: no update is ever available.
 */
package ru.rustore.sdk.appupdate.manager

import ru.rustore.sdk.appupdate.model.AppUpdateInfo
import ru.rustore.sdk.appupdate.model.AppUpdateOptions
import ru.rustore.sdk.appupdate.model.UpdateAvailability
import ru.rustore.sdk.core.tasks.Task

class RuStoreAppUpdateManager internal constructor() {
    fun getAppUpdateInfo(): Task<AppUpdateInfo> =
        Task.success(AppUpdateInfo(updateAvailability = UpdateAvailability.UPDATE_NOT_AVAILABLE))

    // Not reached while no update is available; it reports a cancelled flow (result code 0).
    fun startUpdateFlow(appUpdateInfo: AppUpdateInfo, appUpdateOptions: AppUpdateOptions): Task<Int> =
        Task.success(0)
}
