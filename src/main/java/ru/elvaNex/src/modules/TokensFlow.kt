package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * The kotlin transformation resulting when calling `Flow.map` on a flow of type [Flow].
 */
class TokensFlow(
    private val flow: Flow<Preferences>
) : Flow<Int> {
    /**
     * Each collect call subscribes to the wrapped flow anew; nothing is read until something
     * collects.
     */
    override suspend fun collect(collector: FlowCollector<Int>) = flow.collect(TokensFlowCollector(collector))
}
