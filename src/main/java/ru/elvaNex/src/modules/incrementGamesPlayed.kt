/*
 * Adds one to the KEY_GAMES_PLAYED count in the given preferences; a missing key counts as 0, so
 * the first call stores 1.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.MutablePreferences

suspend fun incrementGamesPlayed(preferences: MutablePreferences) {
    preferences[DataStoreSettingsRepository.KEY_GAMES_PLAYED] =
        (preferences[DataStoreSettingsRepository.KEY_GAMES_PLAYED] ?: 0) + 1
}
