/*
 * Raises the stored shop-ads-watched count by one; a missing entry counts as zero, so the first
 * call stores 1.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.MutablePreferences

suspend internal fun MutablePreferences.upCountShopAdsWatched() {
    val key = DataStoreSettingsRepository.KEY_COUNT_SHOP_ADS_WATCHED

    this[key] = (this[DataStoreSettingsRepository.KEY_COUNT_SHOP_ADS_WATCHED] ?: 0) + 1
}
