package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits empty preferences when reading fails with an I/O error, rethrows anything else.
 * */
suspend fun FlowCollector<Preferences>.usedPivosCatch(it: Throwable) {
    // An unreadable store then looks like one with no keys, so every key lookup yields null.
    if (it is IOException)
        emit(emptyPreferences())
    else throw it
}
