/*
 * Adds a signed amount to the stored coin balance; a missing entry counts as 50, and the sum is
 * floored at zero.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.MutablePreferences

suspend internal fun MutablePreferences.upCoins(value: Int) {
    val key = DataStoreSettingsRepository.KEY_COINS
    // For example, upCoins(-70) with no stored value computes 50 - 70 = -20 and stores 0.
    val current = this[DataStoreSettingsRepository.KEY_COINS] ?: 50
    this[key] = (current + value).coerceAtLeast(0)
}
