/*
 * An IOException here becomes a single empty Preferences emission, so downstream code sees no
 * saved values.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Preferences>.onGamesWinsError(e: Throwable)
{
    if (e is IOException)
    {
        emit(emptyPreferences())
    }
    else
    {
        // Other throwables are not swallowed and propagate to the caller.
        throw e
    }
}
