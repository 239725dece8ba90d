/*
 * Decodes the stored carousing JSON in each preferences snapshot into a stage list and passes it
 * downstream, so every upstream snapshot yields exactly one list.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import ru.elvaNex.src.auxiliary.CarousingProvider

class CarousingFlowCollector(private val collector: FlowCollector<List<CarousingProvider.Stage>>, private val repository: DataStoreSettingsRepository) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Missing or malformed stored JSON falls back to the default stage list
        val stages = value[DataStoreSettingsRepository.KEY_CAROUSING]?.let {
            try {
                // Only SerializationException is caught; any other exception thrown while decoding
                // propagates out of emit to the collecting coroutine.
                Json.decodeFromString<List<CarousingProvider.Stage>>(it)
            } catch (e: SerializationException) {
                CarousingProvider.Stage.getListInstance()
            }
        } ?: CarousingProvider.Stage.getListInstance()
        // Runs inside the upstream collect, so a slow downstream collector holds up delivery of
        // the next preferences snapshot.
        collector.emit(stages)
    }
}
