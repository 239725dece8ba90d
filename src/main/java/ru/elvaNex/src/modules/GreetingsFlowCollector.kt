package ru.elvaNex.src.modules

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class GreetingsFlowCollector<T>(private val collector: FlowCollector<Boolean>) : FlowCollector<T> {

	override suspend fun emit(value: T) {
		val greetings = (value as Preferences)[DataStoreSettingsRepository.KEY_GREETINGS]

		// An absent key emits true, and a stored false passes through unchanged.
		collector.emit(greetings ?: true)
	}

}
