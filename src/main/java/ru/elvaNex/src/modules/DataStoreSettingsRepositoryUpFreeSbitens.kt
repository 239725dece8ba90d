/*
 * Adds a signed amount to the stored free sbitens count; a missing entry counts as zero, and
 * negative totals become zero.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.MutablePreferences

suspend internal fun MutablePreferences.upFreeSbitens(value: Int) {
    val key = DataStoreSettingsRepository.KEY_FREE_SBITENS
    val current = this[DataStoreSettingsRepository.KEY_FREE_SBITENS] ?: 0
    this[key] = (current + value).coerceAtLeast(0)
}
