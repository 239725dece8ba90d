/*
 * Error handler for a Preferences flow: on an IOException it emits one empty Preferences snapshot
 * instead, and rethrows any other throwable.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Preferences>.timeNextRequestReviewCatch(e: Throwable) {
    when(e) {

        is IOException -> {
            emit(emptyPreferences())
        }

        else -> throw e


    }
}
