/*
 * Adapts a Preferences flow into a Flow<Long>; each collect starts a fresh upstream collection
 * through AdsRewardTimeResetFlowCollector, which maps every snapshot.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class AdsRewardTimeResetFlow(private val upstream: Flow<Preferences>): Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(AdsRewardTimeResetFlowCollector(collector))
    }
}
