/*
 * Adapts a Preferences flow into a Flow<Boolean>; each collect starts a fresh upstream collection
 * through DataStoreSettingsRepositorySpecialMap39Collector, which maps every snapshot to one
 * Boolean.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class DataStoreSettingsRepositorySpecialMap39(private val thisUnsafeTransformInlined: Flow<Preferences>): Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        thisUnsafeTransformInlined.collect(DataStoreSettingsRepositorySpecialMap39Collector<Boolean>(collector))
    }
}
