package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits empty preferences when reading fails with an I/O error, rethrows anything else.
 * */
suspend fun FlowCollector<Preferences>.usedSbitensCatch(it: Throwable) {
    // Cancellation is not an IOException, so it is rethrown and still stops the collector.
    if (it is IOException)
        emit(emptyPreferences())
    else throw it
}
