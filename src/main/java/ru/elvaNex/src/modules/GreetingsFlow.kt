/*
 * Turns the source Preferences flow into a Boolean flow; each snapshot passes through
 * GreetingsFlowCollector, which produces the emitted value.
 */
package ru.elvaNex.src.modules

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class GreetingsFlow(private val source: Flow<Preferences>) : Flow<Boolean> {

	override suspend fun collect(collector: FlowCollector<Boolean>) {
		source.collect(GreetingsFlowCollector(collector))
	}

}
