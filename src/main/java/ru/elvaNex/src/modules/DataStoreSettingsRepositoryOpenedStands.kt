/*
 * Handles failures of a Preferences flow: an IOException yields a single empty Preferences
 * emission, and every other throwable is thrown again.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Preferences>.openedStandsError(e: Throwable) {
    if (e is IOException) emit(emptyPreferences()) else throw e
}
