/*
 * Adapts each preferences snapshot into the stored best line: the KEY_BEST_WORD string is decoded
 * as JSON with the Line serializer, and the result goes to the wrapped collector.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

import ru.elvaNex.src.game.GameViewModel

class BestWordCollector(
    private val collector: FlowCollector<GameViewModel.Line?>
) : FlowCollector<Preferences> {
    override suspend fun emit(
        value: Preferences
    ) {
        // An absent key emits null without decoding.
        collector.emit(
            value[DataStoreSettingsRepository.KEY_BEST_WORD]?.let {
                try {
                    // Only SerializationException is caught here; the downstream emit sits outside
                    // the try, so failures there still propagate.
                    Json.decodeFromString(
                        GameViewModel.Line.serializer(), it
                    )
                } catch (e: SerializationException) {
                    // An unreadable stored value counts as no best word
                    null
                }
            }
        )
    }
}
