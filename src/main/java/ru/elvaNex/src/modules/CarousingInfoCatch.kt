/*
 * Used from a Flow catch block so unreadable preferences produce an empty snapshot, not a crash.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import kotlinx.coroutines.flow.FlowCollector
import java.io.IOException

suspend fun FlowCollector<Preferences>.carousingInfoCatch(exception: Throwable){
    // Only IOException is treated as recoverable; other throwables rethrow.
    when(exception){
        is IOException -> emit(emptyPreferences())
        else -> throw exception
    }
}
