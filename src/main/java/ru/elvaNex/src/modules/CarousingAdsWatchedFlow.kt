/*
 * Maps every Preferences snapshot from the source flow to the carousing ads watched count, handing
 * each snapshot to CarousingAdsWatchedFlowCollector.
 */
package ru.elvaNex.src.modules

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class CarousingAdsWatchedFlow(private val source: Flow<Preferences>) : Flow<Int> {

	override suspend fun collect(collector: FlowCollector<Int>) {
		source.collect(CarousingAdsWatchedFlowCollector(collector))
	}

}
