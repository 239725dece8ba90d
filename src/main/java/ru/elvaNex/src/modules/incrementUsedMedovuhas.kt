/*
 * Adds one to the KEY_USED_MEDOVUHAS count in the given preferences; a missing key counts as 0, so
 * the first call stores 1.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.MutablePreferences

suspend fun incrementUsedMedovuhas(preferences: MutablePreferences) {
    preferences[DataStoreSettingsRepository.KEY_USED_MEDOVUHAS] =
        (preferences[DataStoreSettingsRepository.KEY_USED_MEDOVUHAS] ?: 0) + 1
}
