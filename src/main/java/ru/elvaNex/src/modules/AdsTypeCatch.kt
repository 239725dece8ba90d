/*
 * Lets a Preferences flow survive I/O errors by emitting empty preferences from a catch handler.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import kotlinx.coroutines.flow.FlowCollector
import java.io.IOException

suspend fun FlowCollector<Preferences>.adsTypeCatch(exception: Throwable){
    // Only IOException is absorbed; other exceptions still propagate to collectors.
    when(exception){
        is IOException -> emit(emptyPreferences())
        else -> throw exception
    }
}
