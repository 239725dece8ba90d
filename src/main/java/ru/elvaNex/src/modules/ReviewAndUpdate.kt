/*
 * Throttles RuStore in-app review and app-update prompts with next-request timestamps kept in
 * SettingsRepository. The init block creates both SDK managers and starts asynchronous loads.
 * Their success listeners fill reviewInfo and appUpdateInfo, so showReview and showUpdate return
 * false until those loads complete. Each show method reads the stored time once and moves it
 * forward before starting the SDK flow. It returns true once the launch call is made, whatever the
 * flow's later outcome. SDK exceptions and failure callbacks are swallowed, and a thrown exception
 * becomes false.
 */
package ru.elvaNex.src.modules

import android.app.Application
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import ru.rustore.sdk.appupdate.manager.RuStoreAppUpdateManager
import ru.rustore.sdk.appupdate.manager.factory.RuStoreAppUpdateManagerFactory
import ru.rustore.sdk.appupdate.model.AppUpdateInfo
import ru.rustore.sdk.appupdate.model.AppUpdateOptions
import ru.rustore.sdk.review.RuStoreReviewManager
import ru.rustore.sdk.review.RuStoreReviewManagerFactory
import ru.rustore.sdk.review.model.ReviewInfo

class ReviewAndUpdate (
    private val settingsRepo: SettingsRepository,
    application: Application
){
    companion object {
        /**
         * Seven days in milliseconds: 7 × 86 400 000 = 604 800 000 between review prompts.
         */
        private val TIMEOUT_REVIEW = TimeUnit.DAYS.toMillis(7)
        /**
         * One day, 86 400 000 ms, between update prompts.
         */
        private val TIMEOUT_UPDATE = TimeUnit.DAYS.toMillis(1)
    }
    //ReviewManager
    private var reviewsManager: RuStoreReviewManager? = null
    /**
     * Written only from the SDK success callback, so it can still be null when showReview runs.
     */
    private var reviewInfo: ReviewInfo? = null

    private fun loadReviewInfo(){
        try {
            reviewsManager?.requestReviewFlow()
                ?.addOnSuccessListener {reviewInfo ->
                    this.reviewInfo = reviewInfo
                }
                ?.addOnFailureListener{
                    //ignore
                }
        } catch (e: Exception) {
            //ignore
        }
    }

    private var updateManager: RuStoreAppUpdateManager? = null
    /**
     * Same as reviewInfo: null until getAppUpdateInfo succeeds, and then it keeps that snapshot
     * for the object's lifetime.
     */
    private var appUpdateInfo: AppUpdateInfo?=null

    private fun loadUpdateInfo(){
        try {
            updateManager?.getAppUpdateInfo()
                ?.addOnSuccessListener {appUpdateInfo ->
                    this.appUpdateInfo = appUpdateInfo
                }
                ?.addOnFailureListener{
                    //ignore
                }
        } catch (e: Exception) {
            //ignore
        }
    }

    init {
        reviewsManager = RuStoreReviewManagerFactory.create(context = application)
        loadReviewInfo()
        updateManager = RuStoreAppUpdateManagerFactory.create(application)
        loadUpdateInfo()
    }

    suspend fun showReview(): Boolean {
        return try {
            val reviewInfoCurrent = reviewInfo ?: return false

            // Example: a stored 0 makes this call store now + 604 800 000 and return false, so the
            // first prompt comes at least a week after the first call.
            settingsRepo.timeNextRequestReview.first().let { nextTime ->
                // The first call only schedules the review request for later
                if (nextTime == 0L) {
                    settingsRepo.setTimeNextRequestReview(System.currentTimeMillis() + TIMEOUT_REVIEW)
                    return false
                }
                // Example: stored 1 000 with now 500 returns false, while now 1 200 reschedules
                // and launches.
                if (System.currentTimeMillis() < nextTime) return false
                // The time is stored before launching, so a launch that fails still waits another
                // full period.
                settingsRepo.setTimeNextRequestReview(System.currentTimeMillis()+ TIMEOUT_REVIEW)
            }

            reviewsManager?.launchReviewFlow(reviewInfoCurrent)
                ?.addOnSuccessListener {
                }
                ?.addOnFailureListener {
                    //ignore
                }

            true
        } catch (e: Exception) {
            //ignore
            false
        }
    }

    suspend fun showUpdate(): Boolean {
        return try {
            val appUpdateInfoCurrent = appUpdateInfo ?: return false
            // Any availability value other than 2 returns false without touching the stored time.
            if (appUpdateInfoCurrent.updateAvailability != 2) return false

            val currentTime = System.currentTimeMillis()
            // Unlike the review check, a stored 0 passes because now >= 0, so the first eligible
            // call launches at once.
            settingsRepo.timeNextRequestUpdate.first().let { nextTime ->
                if (currentTime >= nextTime){
                    settingsRepo.setTimeNextRequestUpdate(System.currentTimeMillis()+ TIMEOUT_UPDATE)
                }
                else return false
            }

            val appUpdateOptions = AppUpdateOptions.Builder().appUpdateType(1)
                .build()
            updateManager?.startUpdateFlow(appUpdateInfoCurrent, appUpdateOptions)
                ?.addOnSuccessListener { resultCode -> }
                ?.addOnFailureListener {}

            true
        } catch (e: Exception) {
            //ignore
            false
        }
    }
}
