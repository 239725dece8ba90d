/*
 * Forwards KEY_TIME_NEXT_REQUEST_REVIEW for each snapshot; an unset key becomes 0L rather than
 * null, so downstream collectors always receive a Long.
 */
package ru.elvaNex.src.modules

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class NextRequestReviewTimeFlowCollector(private val collector: FlowCollector<Long>) : FlowCollector<Preferences> {

	override suspend fun emit(value: Preferences) {
		val time = value[DataStoreSettingsRepository.KEY_TIME_NEXT_REQUEST_REVIEW]

		collector.emit(time ?: 0L)
	}

}
