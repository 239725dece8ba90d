/*
 * Recovers a Preferences flow from I/O errors by emitting an empty snapshot instead of failing;
 * every other throwable propagates unchanged.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<Preferences>.countCarousingAdsWatchedCatch(e: Throwable) {
    if (e is IOException) {
        emit(emptyPreferences())
    } else {
        // Only IOException is absorbed; anything else ends the flow.
        throw e
    }
}
