/*
 * Exposes the KEY_USED_SBITENS count as a Flow<Int>. Each collect call runs upstream with a new
 * SbitensCountCollector around the caller's collector.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SbitensCountFlow(
    private val upstream: Flow<Preferences>
) : Flow<Int> {
    override suspend fun collect(
        collector: FlowCollector<Int>
    ) { upstream.collect(SbitensCountCollector(collector)) }
}
