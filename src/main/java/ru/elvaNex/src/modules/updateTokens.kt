/*
 * Adds value, which may be negative, to the stored tokens, with a missing key counted as 0, and
 * floors the result at 0: 2 plus -7 stores 0.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.MutablePreferences

suspend fun updateTokens(preferences: MutablePreferences, value: Int) {
    preferences[DataStoreSettingsRepository.KEY_TOKENS] =
        ((preferences[DataStoreSettingsRepository.KEY_TOKENS] ?: 0) + value).coerceAtLeast(0)
}
