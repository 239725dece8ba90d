/*
 * Decodes the opened-stands string from each Preferences snapshot into a list of stand ids and
 * emits it downstream, once per snapshot.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import ru.elvaNex.src.auxiliary.StandsProvider

class OpenedStandsCollector(
    private val downstream: FlowCollector<List<Int>>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val openedStandsString = value[DataStoreSettingsRepository.KEY_OPENED_STANDS]

        // Stored as a JSON array of stand ids; falls back to the default stand when missing or malformed
        val openedStandsList = if (openedStandsString == null) {
            listOf(StandsProvider.default.id)
        } else {
            try {
                // A stored "[]" decodes to an empty list and is emitted as it is, without the
                // default fallback.
                Json.decodeFromString<List<Int>>(openedStandsString)
            } catch (e: SerializationException) {
                listOf(StandsProvider.default.id)
            }
        }

        downstream.emit(openedStandsList)
    }
}
