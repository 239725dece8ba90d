/*
 * When the error is an IOException, one empty Preferences is emitted to this collector instead of
 * failing.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Preferences>.onGamesDrawsError(e: Throwable)
{
    if (e is IOException)
    {
        emit(emptyPreferences())
    }
    else
    {
        // Every other failure is thrown again, untouched, to the caller.
        throw e
    }
}
