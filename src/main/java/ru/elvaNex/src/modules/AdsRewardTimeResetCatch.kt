/*
 * Recovers a Preferences flow from read failures, shaped to run inside a Flow catch block.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import kotlinx.coroutines.flow.FlowCollector
import java.io.IOException

suspend fun FlowCollector<Preferences>.adsRewardTimeResetCatch(exception: Throwable){
    // An IOException becomes one empty emission; anything else is rethrown.
    when(exception){
        is IOException -> emit(emptyPreferences())
        else -> throw exception
    }
}
