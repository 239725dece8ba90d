/*
 * Encodes the Int list as a compact JSON array, so [1, 4] becomes "[1,4]", and stores it under
 * KEY_CHRONICS_COMPLETED.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.MutablePreferences
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

fun MutablePreferences.setChronicsCompleted(value: List<Int>) = set(DataStoreSettingsRepository.KEY_CHRONICS_COMPLETED, Json.encodeToString(value))
