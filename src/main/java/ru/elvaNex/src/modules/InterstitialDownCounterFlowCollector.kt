package ru.elvaNex.src.modules

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class InterstitialDownCounterFlowCollector<T>(private val collector: FlowCollector<Int>) : FlowCollector<T> {

	override suspend fun emit(value: T) {
		val counter = (value as Preferences)[DataStoreSettingsRepository.KEY_INTERSTITIAL_DOWN_COUNTER]

		// An unset counter reads as 5, and stored values, including zero, pass unchanged.
		collector.emit(counter ?: 5)
	}

}
