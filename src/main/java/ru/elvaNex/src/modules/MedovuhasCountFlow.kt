/*
 * Exposes the KEY_USED_MEDOVUHAS count as a Flow<Int>. Each collect call collects upstream again
 * through a new MedovuhasCountCollector.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MedovuhasCountFlow(
    private val upstream: Flow<Preferences>
) : Flow<Int> {
    override suspend fun collect(
        collector: FlowCollector<Int>
    ) { upstream.collect(MedovuhasCountCollector(collector)) }
}
