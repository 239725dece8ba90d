/*
 * Encodes the whole list of CarousingProvider.Stage as one JSON array string with the default Json
 * instance and stores it under KEY_CAROUSING; an empty list is stored as "[]".
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.MutablePreferences
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import ru.elvaNex.src.auxiliary.CarousingProvider

fun MutablePreferences.setCarousing(value: List<CarousingProvider.Stage>) = set(DataStoreSettingsRepository.KEY_CAROUSING, Json.encodeToString(value))
