/*
 * Exposes the interstitial down counter as an Int flow by collecting the source through
 * InterstitialDownCounterFlowCollector, one value per snapshot.
 */
package ru.elvaNex.src.modules

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class InterstitialDownCounterFlow(private val source: Flow<Preferences>) : Flow<Int> {

	override suspend fun collect(collector: FlowCollector<Int>) {
		source.collect(InterstitialDownCounterFlowCollector(collector))
	}

}
