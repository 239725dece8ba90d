/*
 * Adapts a flow of preferences snapshots into a flow of integer lists by passing each snapshot
 * through a decoding collector.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CompletedChronicsFlow(private val upstream: Flow<Preferences>) : Flow<List<Int>> {
    override suspend fun collect(collector: FlowCollector<List<Int>>) {
        upstream.collect(CompletedChronicsFlowCollector(collector))
    }
}
