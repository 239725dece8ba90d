/*
 * Maps the upstream preferences flow to a stored Long time value by wrapping every downstream
 * collector in a reading collector.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NextRequestUpdateTimeFlow(private val upstream: Flow<Preferences>) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(NextRequestUpdateTimeFlowCollector(collector))
    }
}
