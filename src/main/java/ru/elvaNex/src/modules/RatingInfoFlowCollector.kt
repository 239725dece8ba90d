/*
 * Reads the rating-info key from each preferences snapshot and emits it downstream. It substitutes
 * true when no value has been stored.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class RatingInfoFlowCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences>{
    override suspend fun emit(value: Preferences) = collector.emit(value[DataStoreSettingsRepository.KEY_RATING_INFO] ?: true)
}
