/*
 * Stores the Float as given under KEY_MUSIC_VOLUME in mutable DataStore preferences, without
 * clamping it.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.MutablePreferences

fun MutablePreferences.setMusicVolume(value: Float) = set(DataStoreSettingsRepository.KEY_MUSIC_VOLUME, value)
