/*
 * Adapts a stream of stored preferences into a stream of best-game numbers. Each collection runs
 * every snapshot through BestGameFlowCollector.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BestGameFlow(val flow: Flow<Preferences>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) = flow.collect(BestGameFlowCollector(collector))
}
