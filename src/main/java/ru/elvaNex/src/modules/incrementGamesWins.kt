/*
 * Adds one to the KEY_GAMES_WINS count in the given preferences; a missing key counts as 0, so the
 * first call stores 1.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.MutablePreferences

suspend fun incrementGamesWins(preferences: MutablePreferences) {
    preferences[DataStoreSettingsRepository.KEY_GAMES_WINS] =
        (preferences[DataStoreSettingsRepository.KEY_GAMES_WINS] ?: 0) + 1
}
