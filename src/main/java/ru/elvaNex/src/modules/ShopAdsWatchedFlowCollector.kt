/*
 * Reads KEY_COUNT_SHOP_ADS_WATCHED from each snapshot and emits it, substituting 0 when no count
 * has been stored yet.
 */
package ru.elvaNex.src.modules

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class ShopAdsWatchedFlowCollector(private val collector: FlowCollector<Int>) : FlowCollector<Preferences> {

	override suspend fun emit(value: Preferences) {
		val watched = value[DataStoreSettingsRepository.KEY_COUNT_SHOP_ADS_WATCHED]

		collector.emit(watched ?: 0)
	}

}
