/*
 * Stand-in for the RuStore review SDK (ru.rustore.sdk.review), which no package registry serves.
 * Only the members this app calls exist here: the review flow completes without showing anything.
 */
package ru.rustore.sdk.review

import android.content.Context
import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.review.model.ReviewInfo

class RuStoreReviewManager internal constructor() {
    fun requestReviewFlow(): Task<ReviewInfo> = Task.success(ReviewInfo())

    fun launchReviewFlow(reviewInfo: ReviewInfo): Task<Unit> = Task.success(Unit)
}

object RuStoreReviewManagerFactory {
    fun create(context: Context): RuStoreReviewManager = RuStoreReviewManager()
}
