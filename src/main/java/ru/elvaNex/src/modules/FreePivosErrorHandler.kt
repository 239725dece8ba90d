/*
 * Turns an IOException into one empty Preferences emission, letting the collecting flow continue
 * without stored values.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Preferences>.onFreePivosError(e: Throwable)
{
    if (e is IOException)
    {
        emit(emptyPreferences())
    }
    else
    {
        // Any non-IO error is rethrown, so it still stops collection.
        throw e
    }
}
