/*
 * Writes the given Long under the ads reward reset key of the passed mutable preferences,
 * replacing any earlier value.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.MutablePreferences

private fun setAdsRewardTimeReset(preferences: MutablePreferences, value: Long) {
    preferences[DataStoreSettingsRepository.KEY_ADS_REWARD_TIME_RESET] = value
}
