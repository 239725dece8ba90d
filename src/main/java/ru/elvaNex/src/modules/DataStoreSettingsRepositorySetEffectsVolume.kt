/*
 * Stores the Float as given under KEY_EFFECTS_VOLUME in mutable DataStore preferences, without
 * clamping it.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.MutablePreferences

fun MutablePreferences.setEffectsVolume(value: Float) = set(DataStoreSettingsRepository.KEY_EFFECTS_VOLUME, value)
