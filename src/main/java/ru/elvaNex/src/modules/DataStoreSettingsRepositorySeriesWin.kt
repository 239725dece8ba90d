/*
 * On IOException, emits one empty Preferences so the flow continues without stored values; other
 * throwables are rethrown.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Preferences>.seriesWinError(e: Throwable) {
    if (e is IOException) emit(emptyPreferences()) else throw e
}
