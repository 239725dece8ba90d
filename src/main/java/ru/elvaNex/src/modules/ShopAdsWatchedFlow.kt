/*
 * Adapts the source Preferences flow into an Int flow of shop ads watched, handing each snapshot
 * to ShopAdsWatchedFlowCollector.
 */
package ru.elvaNex.src.modules

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class ShopAdsWatchedFlow(private val source: Flow<Preferences>) : Flow<Int> {

	override suspend fun collect(collector: FlowCollector<Int>) {
		source.collect(ShopAdsWatchedFlowCollector(collector))
	}

}
