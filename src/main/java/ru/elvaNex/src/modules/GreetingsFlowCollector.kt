/*
 * Forwards KEY_GREETINGS from each snapshot; a missing key yields true, so the default is true
 * until a value is stored.
 */
package ru.elvaNex.src.modules

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class GreetingsFlowCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {

	override suspend fun emit(value: Preferences) {
		val greetings = value[DataStoreSettingsRepository.KEY_GREETINGS]

		collector.emit(greetings ?: true)
	}

}
