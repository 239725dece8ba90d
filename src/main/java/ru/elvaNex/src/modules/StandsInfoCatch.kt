/*
 * Turns an IOException from a Preferences flow into one empty Preferences emission; every other
 * throwable is rethrown to the caller.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Preferences>.standsInfoCatch(e: Throwable) {
    when(e) {

        is IOException -> {
            emit(emptyPreferences())
        }

        else -> throw e


    }
}
