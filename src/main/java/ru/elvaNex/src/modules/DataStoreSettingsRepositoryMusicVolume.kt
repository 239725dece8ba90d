/*
 * Recovers a Preferences flow from read errors: an IOException emits one empty Preferences, while
 * any other throwable is rethrown.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Preferences>.musicVolumeError(e: Throwable) {
    if (e is IOException) emit(emptyPreferences()) else throw e
}
