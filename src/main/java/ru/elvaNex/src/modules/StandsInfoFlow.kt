/*
 * Maps a preferences stream to the stands-info flag. Collection is handed to the upstream flow,
 * with StandsInfoFlowCollector translating every emitted snapshot.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StandsInfoFlow(private val flow: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) = flow.collect(StandsInfoFlowCollector(collector))
}
