/*
 * Raises the stored draw count by one; a missing entry counts as zero, so the first call stores 1.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.MutablePreferences

suspend internal fun MutablePreferences.upGamesDraws() {
    val key = DataStoreSettingsRepository.KEY_GAMES_DRAWS

    this[key] = (this[DataStoreSettingsRepository.KEY_GAMES_DRAWS] ?: 0) + 1
}
