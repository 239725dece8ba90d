/*
 * Adapts a Preferences flow into a Flow<Int>; each collect starts a fresh upstream collection
 * through CountOpenedLarchickFlowCollector, which maps every snapshot.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class CountOpenedLarchickFlow(private val upstream: Flow<Preferences>): Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(CountOpenedLarchickFlowCollector(collector))
    }
}
