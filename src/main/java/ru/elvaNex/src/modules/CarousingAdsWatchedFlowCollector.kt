/*
 * Reads KEY_COUNT_CAROUSING_ADS_WATCHED from each snapshot and forwards it downstream, emitting 0
 * when the key has never been written.
 */
package ru.elvaNex.src.modules

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class CarousingAdsWatchedFlowCollector(private val collector: FlowCollector<Int>) : FlowCollector<Preferences> {

	override suspend fun emit(value: Preferences) {
		val watched = value[DataStoreSettingsRepository.KEY_COUNT_CAROUSING_ADS_WATCHED]

		collector.emit(watched ?: 0)
	}

}
