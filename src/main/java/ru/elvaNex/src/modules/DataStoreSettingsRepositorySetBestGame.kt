/*
 * Stores the Int under KEY_BEST_GAME in mutable DataStore preferences, overwriting the previous
 * entry.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.MutablePreferences

fun MutablePreferences.setBestGame(value: Int) = set(DataStoreSettingsRepository.KEY_BEST_GAME, value)
