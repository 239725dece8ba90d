package ru.elvaNex.src.modules

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class CarousingAdsWatchedFlowCollector<T>(private val collector: FlowCollector<Int>) : FlowCollector<T> {

	override suspend fun emit(value: T) {
		val watched = (value as Preferences)[DataStoreSettingsRepository.KEY_COUNT_CAROUSING_ADS_WATCHED]

		// The count reads as 0 while its key has never been written.
		collector.emit(watched ?: 0)
	}

}
