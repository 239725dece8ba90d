/*
 * Turns a Preferences flow into an Int flow; each collect starts a new upstream collection run
 * through AdsTypeFlowCollector.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AdsTypeFlow(private val upstream: Flow<Preferences>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(AdsTypeFlowCollector(collector))
    }
}
