/*
 * Converts the source Preferences flow into a Long flow of the stored next review request time
 * through NextRequestReviewTimeFlowCollector.
 */
package ru.elvaNex.src.modules

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class NextRequestReviewTimeFlow(private val source: Flow<Preferences>) : Flow<Long> {

	override suspend fun collect(collector: FlowCollector<Long>) {
		source.collect(NextRequestReviewTimeFlowCollector(collector))
	}

}
