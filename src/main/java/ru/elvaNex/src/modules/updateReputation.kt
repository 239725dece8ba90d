/*
 * Adds value, which may be negative, to the stored reputation, with a missing key counted as 0,
 * and floors the result at 0: 3 plus -5 stores 0.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.MutablePreferences

suspend fun updateReputation(preferences: MutablePreferences, value: Int) {
    preferences[DataStoreSettingsRepository.KEY_REPUTATION] =
        ((preferences[DataStoreSettingsRepository.KEY_REPUTATION] ?: 0) + value).coerceAtLeast(0)
}
