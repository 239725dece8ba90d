package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * The kotlin transformation resulting when calling `Flow.map` on a flow of type [Flow].
 */
class FreeSbitensFlow(
    private val flow: Flow<Preferences>
) : Flow<Int> {
    /**
     * Collection is cold: the wrapped flow runs only while this flow's collect call is active.
     */
    override suspend fun collect(collector: FlowCollector<Int>) = flow.collect(FreeSbitensFlowCollector(collector))
}
