/*
 * Writes the given Int under the ads type key of the passed mutable preferences, replacing any
 * earlier value.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.MutablePreferences

private fun setAdsType(preferences: MutablePreferences, value: Int) {
    preferences[DataStoreSettingsRepository.KEY_ADS_TYPE] = value
}
