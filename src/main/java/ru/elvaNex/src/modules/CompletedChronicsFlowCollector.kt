/*
 * Turns each preferences snapshot into a list of integers by reading one stored JSON string,
 * decoding it, and passing the list downstream.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

class CompletedChronicsFlowCollector(private val downstream: FlowCollector<List<Int>>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val items = value[DataStoreSettingsRepository.KEY_CHRONICS_COMPLETED]
        // If the key is missing, or the string fails to decode as a JSON integer array, the result
        // is an empty list. For example, the string [1,3] gives [1, 3].
        val result = if (items == null) emptyList() else {
            try {
                Json.decodeFromString(ListSerializer(Int.serializer()), items)
            } catch (err: SerializationException) {
                emptyList()
            }
        }
        return downstream.emit(result)
    }
}
