/*
 * Adds one to the KEY_USED_SBITENS count in the given preferences; a missing key counts as 0, so
 * the first call stores 1.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.MutablePreferences

suspend fun incrementUsedSbitens(preferences: MutablePreferences) {
    preferences[DataStoreSettingsRepository.KEY_USED_SBITENS] =
        (preferences[DataStoreSettingsRepository.KEY_USED_SBITENS] ?: 0) + 1
}
