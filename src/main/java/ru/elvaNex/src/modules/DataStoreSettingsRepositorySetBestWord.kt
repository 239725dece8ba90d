/*
 * Serializes a GameViewModel.Line to JSON with the default Json instance and stores that string
 * under KEY_BEST_WORD, so reading it back must decode the same type.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.MutablePreferences
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import ru.elvaNex.src.game.GameViewModel

fun MutablePreferences.setBestWord(value: GameViewModel.Line) = set(DataStoreSettingsRepository.KEY_BEST_WORD, Json.encodeToString(value))
