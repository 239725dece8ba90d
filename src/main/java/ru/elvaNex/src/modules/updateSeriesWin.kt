package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.MutablePreferences

// An explicit value replaces the series; without one the stored series grows by one.
suspend fun updateSeriesWin(preferences: MutablePreferences, value: Int?) {
    // Passing 0 resets the series; an absent key counts as zero.
    preferences[DataStoreSettingsRepository.KEY_SERIES_WIN] =
        value ?: ((preferences[DataStoreSettingsRepository.KEY_SERIES_WIN] ?: 0) + 1)
}
