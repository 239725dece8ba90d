/*
 * Serves as a catch handler for a Preferences flow, replacing failed reads with an empty snapshot.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import kotlinx.coroutines.flow.FlowCollector
import java.io.IOException

suspend fun FlowCollector<Preferences>.availableLarchickCatch(exception: Throwable){
    // Non-IO exceptions are rethrown unchanged, so real bugs are not hidden.
    when(exception){
        is IOException -> emit(emptyPreferences())
        else -> throw exception
    }
}
