/*
 * Recovery for a Preferences flow's errors: an IOException becomes a single empty Preferences
 * emission, and any other throwable is rethrown unchanged.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Preferences>.standCatch(e: Throwable) {
    when(e) {

        is IOException -> {
            emit(emptyPreferences())
        }

        else -> throw e


    }
}
