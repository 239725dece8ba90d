package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits empty preferences when reading fails with an I/O error, rethrows anything else.
 * */
internal suspend fun FlowCollector<Preferences>.userIdCatch(it: Throwable) {
    // Only I/O failures are absorbed. Any other error still ends the flow with that exception.
    if (it is IOException)
        emit(emptyPreferences())
    else throw it
}
