/*
 * Adapts a Preferences flow into a Boolean flow: each collect wraps the caller's collector in
 * AvailableLarchickCollector and subscribes to the upstream afresh.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AvailableLarchickFlow(
    private val upstream: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(AvailableLarchickCollector(collector))
    }
}
