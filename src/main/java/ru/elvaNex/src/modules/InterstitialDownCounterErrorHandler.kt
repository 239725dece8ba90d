/*
 * If the error is an IOException, an empty Preferences is emitted once so collection does not
 * fail.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Preferences>.onInterstitialDownCounterError(e: Throwable)
{
    if (e is IOException)
    {
        emit(emptyPreferences())
    }
    else
    {
        // Any other error is rethrown and reaches the flow's collector.
        throw e
    }
}
