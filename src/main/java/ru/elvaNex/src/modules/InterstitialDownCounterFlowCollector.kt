/*
 * Emits KEY_INTERSTITIAL_DOWN_COUNTER from each snapshot, or 5 when the key is absent, so a store
 * without this key reports 5.
 */
package ru.elvaNex.src.modules

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class InterstitialDownCounterFlowCollector(private val collector: FlowCollector<Int>) : FlowCollector<Preferences> {

	override suspend fun emit(value: Preferences) {
		val counter = value[DataStoreSettingsRepository.KEY_INTERSTITIAL_DOWN_COUNTER]

		collector.emit(counter ?: 5)
	}

}
