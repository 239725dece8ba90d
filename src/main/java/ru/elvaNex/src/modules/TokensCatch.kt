/*
 * Replaces an IOException raised by a Preferences flow with a single empty Preferences emission;
 * any other throwable is rethrown.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Preferences>.tokensCatch(e: Throwable) {
    when(e) {

        is IOException -> {
            emit(emptyPreferences())
        }

        else -> throw e


    }
}
