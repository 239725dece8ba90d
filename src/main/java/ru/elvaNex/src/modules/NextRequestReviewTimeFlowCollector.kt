package ru.elvaNex.src.modules

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class NextRequestReviewTimeFlowCollector<T>(private val collector: FlowCollector<Long>) : FlowCollector<T> {

	override suspend fun emit(value: T) {
		val time = (value as Preferences)[DataStoreSettingsRepository.KEY_TIME_NEXT_REQUEST_REVIEW]

		// A missing key emits 0L rather than null, so downstream never sees null.
		collector.emit(time ?: 0L)
	}

}
