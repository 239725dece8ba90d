package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * The kotlin transformation resulting when calling `Flow.map` on a flow of type [Flow].
 */
class FreeMedovuhasFlow(
    private val flow: Flow<Preferences>
) : Flow<Int> {
    /**
     * Wraps the caller's collector per call, so concurrent collectors never share mapping state or
     * emissions.
     */
    override suspend fun collect(collector: FlowCollector<Int>) = flow.collect(FreeMedovuhasFlowCollector(collector))
}
