/*
 * Exposes the vibration setting as a Flow<Boolean>; each collect wraps the caller's collector in
 * VibrationCollector and collects the upstream.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class VibrationFlow(
    private val upstream: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(VibrationCollector(collector))
    }
}
