/*
 * Maps the upstream preferences flow to the stored played-games count by wrapping every downstream
 * collector in a reading collector.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GamesPlayedFlow(private val upstream: Flow<Preferences>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(GamesPlayedFlowCollector(collector))
    }
}
