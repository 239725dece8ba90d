/*
 * Maps an IOException to one empty Preferences emission, while any other throwable keeps failing
 * the flow.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Preferences>.onGreetingsError(e: Throwable)
{
    if (e is IOException)
    {
        emit(emptyPreferences())
    }
    else
    {
        // The original exception object is rethrown unchanged, without being wrapped.
        throw e
    }
}
