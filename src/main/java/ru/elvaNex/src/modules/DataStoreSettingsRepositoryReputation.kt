/*
 * Substitutes an empty Preferences for an IOException raised while collecting, and rethrows any
 * other throwable to the collector.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Preferences>.reputationError(e: Throwable) {
    if (e is IOException) emit(emptyPreferences()) else throw e
}
