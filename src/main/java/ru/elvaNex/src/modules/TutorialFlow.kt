/*
 * Exposes the KEY_TUTORIAL flag as a Flow<Boolean>. Each collect call runs upstream with a new
 * TutorialCollector around the caller's collector.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TutorialFlow(
    private val upstream: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(
        collector: FlowCollector<Boolean>
    ) { upstream.collect(TutorialCollector(collector)) }
}
