/*
 * Adds one to the KEY_USED_PIVOS count in the given preferences; a missing key counts as 0, so the
 * first call stores 1.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.MutablePreferences

suspend fun incrementUsedPivos(preferences: MutablePreferences) {
    preferences[DataStoreSettingsRepository.KEY_USED_PIVOS] =
        (preferences[DataStoreSettingsRepository.KEY_USED_PIVOS] ?: 0) + 1
}
