/*
 * Exposes a Preferences flow as a Boolean flow: each collect call collects the source through a
 * new ShowChronicsCollector.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ShowChronicsFlow(
    private val source: Flow<Preferences>
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {

        source.collect(ShowChronicsCollector(collector))

    }

}
