/*
 * Exposes the count-carousing-rank setting as a Flow<Int>; every collect wraps the caller's
 * collector and starts a new upstream collection.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CountCarousingRankFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(CountCarousingRankCollector(collector))
    }
}
