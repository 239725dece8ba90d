/*
 * Catches a failed Preferences read: on IOException it emits empty preferences so collection
 * continues, and rethrows every other throwable.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<Preferences>.countOpenedLarchickCatch(e: Throwable) {
    if (e is IOException) {
        emit(emptyPreferences())
    } else {
        // Any throwable other than IOException is passed upward unchanged.
        throw e
    }
}
