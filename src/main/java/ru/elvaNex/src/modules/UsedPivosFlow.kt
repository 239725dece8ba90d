package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * The kotlin transformation resulting when calling `Flow.map` on a flow of type [Flow].
 */
class UsedPivosFlow(
    private val flow: Flow<Preferences>
) : Flow<Int> {
    /**
     * A fresh mapping collector is built on each collect call, so repeated collection restarts
     * from upstream.
     */
    override suspend fun collect(collector: FlowCollector<Int>) = flow.collect(UsedPivosFlowCollector(collector))
}
