/*
 * Emits empty Preferences when a read throws IOException, otherwise rethrows; meant for a flow's
 * catch handler.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import kotlinx.coroutines.flow.FlowCollector
import java.io.IOException

suspend fun FlowCollector<Preferences>.chronicsCompletedCatch(exception: Throwable){
    // Each call emits at most one empty snapshot.
    when(exception){
        is IOException -> emit(emptyPreferences())
        else -> throw exception
    }
}
