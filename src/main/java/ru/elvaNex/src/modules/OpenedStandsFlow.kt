/*
 * Wraps a Preferences flow as a Flow<List<Int>>; each collect routes upstream snapshots through
 * OpenedStandsCollector to the caller's collector.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class OpenedStandsFlow(
    private val upstream: Flow<Preferences>
) : Flow<List<Int>> {
    override suspend fun collect(collector: FlowCollector<List<Int>>) {
        upstream.collect(OpenedStandsCollector(collector))
    }
}
