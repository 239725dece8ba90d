/*
 * Stores the Int under KEY_DAY_FROM_SERVER in mutable DataStore preferences, overwriting the
 * previous entry.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.MutablePreferences

fun MutablePreferences.setDayFromServer(value: Int) = set(DataStoreSettingsRepository.KEY_DAY_FROM_SERVER, value)
