/*
 * Emits emptyPreferences() in place of an IOException, so collection continues with no stored
 * values; other errors propagate unchanged.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Preferences>.nicknameError(e: Throwable) {
    if (e is IOException) emit(emptyPreferences()) else throw e
}
