/*
 * Maps the upstream preferences flow to the stored wins count by wrapping every downstream
 * collector in a reading collector.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GamesWinsFlow(private val upstream: Flow<Preferences>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(GamesWinsFlowCollector(collector))
    }
}
