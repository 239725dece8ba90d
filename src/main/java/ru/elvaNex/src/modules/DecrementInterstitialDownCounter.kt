/*
 * Lowers the interstitial counter by one; an absent entry counts as 5, so it becomes 4.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.MutablePreferences

suspend fun MutablePreferences.decrementInterstitialDownCounter() {
    this[DataStoreSettingsRepository.KEY_INTERSTITIAL_DOWN_COUNTER] =
        (this[DataStoreSettingsRepository.KEY_INTERSTITIAL_DOWN_COUNTER] ?: 5) - 1
}
