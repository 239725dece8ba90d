/*
 * Emits empty Preferences to this collector when the error is an IOException, so the flow
 * continues; rethrows any other Throwable.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<in Preferences>.emitEmptyOnIoException(it: Throwable) {
    if (it is IOException) emit(emptyPreferences()) else throw it
}
