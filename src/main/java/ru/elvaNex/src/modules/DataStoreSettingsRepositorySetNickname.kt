/*
 * Stores the String unchanged under KEY_NICKNAME in mutable DataStore preferences, without
 * trimming it.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.MutablePreferences

fun MutablePreferences.setNickname(value: String) = set(DataStoreSettingsRepository.KEY_NICKNAME, value)
