/*
 * Recovers from an IOException by emitting one empty Preferences, so downstream code reads it as
 * no saved keys.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Preferences>.onGamesPlayedError(e: Throwable)
{
    if (e is IOException)
    {
        emit(emptyPreferences())
    }
    else
    {
        // Non-IO errors are rethrown, so they still cancel the collection.
        throw e
    }
}
