package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits empty preferences when reading fails with an I/O error, rethrows anything else.
 * */
suspend fun FlowCollector<Preferences>.vibrationCatch(it: Throwable) {
    // Emitting an empty snapshot lets the collector continue as if no values were ever stored.
    if (it is IOException)
        emit(emptyPreferences())
    else throw it
}
