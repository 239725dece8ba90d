/*
 * Replaces an I/O failure in a Preferences flow with an empty snapshot; errors that are not
 * IOException are rethrown.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<Preferences>.countShopAdsWatchedCatch(e: Throwable) {
    if (e is IOException) {
        emit(emptyPreferences())
    } else {
        // Non-I/O throwables are not swallowed here.
        throw e
    }
}
