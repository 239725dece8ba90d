/*
 * Swaps an IOException for one emitted empty Preferences, so the receiver sees no keys rather than
 * the error.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Preferences>.onFreeSbitensError(e: Throwable)
{
    if (e is IOException)
    {
        emit(emptyPreferences())
    }
    else
    {
        // All other throwables are rethrown and still end the flow.
        throw e
    }
}
