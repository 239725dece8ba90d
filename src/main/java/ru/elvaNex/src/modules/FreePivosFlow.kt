package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * The kotlin transformation resulting when calling `Flow.map` on a flow of type [Flow].
 */
class FreePivosFlow(
    private val flow: Flow<Preferences>
) : Flow<Int> {
    /**
     * Every collect starts a separate upstream collection, so each collector receives its own
     * sequence of values.
     */
    override suspend fun collect(collector: FlowCollector<Int>) = flow.collect(FreePivosFlowCollector(collector))
}
