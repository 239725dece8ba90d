package ru.elvaNex.src.modules

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class ShopAdsWatchedFlowCollector<T>(private val collector: FlowCollector<Int>) : FlowCollector<T> {

	override suspend fun emit(value: T) {
		// The cast throws ClassCastException if source emits anything but Preferences.
		val watched = (value as Preferences)[DataStoreSettingsRepository.KEY_COUNT_SHOP_ADS_WATCHED]

		collector.emit(watched ?: 0)
	}

}
