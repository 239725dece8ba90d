package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

import ru.elvaNex.src.game.GameViewModel

class BestWordCollector<T>(
    private val collector: FlowCollector<GameViewModel.Line?>
) : FlowCollector<T> {
    override suspend fun emit(
        value: T
    ) {
        // An absent key emits null without decoding; a non-Preferences value makes the cast throw.
        collector.emit(
            (value as Preferences)[DataStoreSettingsRepository.KEY_BEST_WORD]?.let {
                // Only SerializationException is caught; any other decoding failure propagates out
                // of collect.
                try {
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
