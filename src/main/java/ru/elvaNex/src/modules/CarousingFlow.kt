/*
 * Turns a Preferences flow into a flow of stage lists. Each collect starts a new upstream
 * collection through a CarousingFlowCollector, which emits one list per preferences snapshot.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import ru.elvaNex.src.auxiliary.CarousingProvider

class CarousingFlow(private val upstream: Flow<Preferences>, private val repository: DataStoreSettingsRepository) : Flow<List<CarousingProvider.Stage>> {
    override suspend fun collect(collector: FlowCollector<List<CarousingProvider.Stage>>) {
        upstream.collect(CarousingFlowCollector(collector, repository))
    }
}
