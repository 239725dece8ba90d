/*
 * Sets the interstitial down counter back to 3 in the given mutable preferences, replacing any
 * current count.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.MutablePreferences

private fun resetInterstitialDownCounter(preferences: MutablePreferences) {
    preferences[DataStoreSettingsRepository.KEY_INTERSTITIAL_DOWN_COUNTER] = 3
}
