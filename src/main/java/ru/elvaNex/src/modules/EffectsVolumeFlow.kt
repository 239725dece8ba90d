/*
 * Adapts a Preferences flow into a Flow<Float>; each collect starts a fresh upstream collection
 * through EffectsVolumeFlowCollector, which maps every snapshot.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class EffectsVolumeFlow(private val upstream: Flow<Preferences>): Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        upstream.collect(EffectsVolumeFlowCollector(collector))
    }
}
