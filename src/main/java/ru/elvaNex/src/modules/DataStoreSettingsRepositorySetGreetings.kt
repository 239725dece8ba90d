/*
 * Stores the Boolean under KEY_GREETINGS in mutable DataStore preferences, replacing any earlier
 * value.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.MutablePreferences

fun MutablePreferences.setGreetings(value: Boolean) = set(DataStoreSettingsRepository.KEY_GREETINGS, value)
