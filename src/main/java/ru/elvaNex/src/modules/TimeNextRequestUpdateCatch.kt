/*
 * Error handler for a Preferences flow: an IOException is answered with one empty Preferences
 * emission, while all other throwables propagate by rethrow.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Preferences>.timeNextRequestUpdateCatch(e: Throwable) {
    when(e) {

        is IOException -> {
            emit(emptyPreferences())
        }

        else -> throw e


    }
}
