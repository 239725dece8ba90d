/*
 * Writes the Boolean under KEY_AVAILABLE_LARCHICK in mutable DataStore preferences, replacing any
 * earlier value.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.MutablePreferences

fun MutablePreferences.setAvailableLarchick(value: Boolean) = set(DataStoreSettingsRepository.KEY_AVAILABLE_LARCHICK, value)
