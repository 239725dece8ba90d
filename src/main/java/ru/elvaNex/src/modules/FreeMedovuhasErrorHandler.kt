/*
 * On an IOException this emits a single empty Preferences, so collectors get no stored values
 * instead of the failure.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Preferences>.onFreeMedovuhasError(e: Throwable)
{
    if (e is IOException)
    {
        emit(emptyPreferences())
    }
    else
    {
        // Errors other than IOException propagate unchanged to the caller.
        throw e
    }
}
