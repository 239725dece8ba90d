/*
 * Raises the stored carousing rank count by one; a missing entry counts as zero, so the first call
 * stores 1.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.MutablePreferences

suspend internal fun MutablePreferences.upCountCarousingRank() {
    val key = DataStoreSettingsRepository.KEY_COUNT_CAROUSING_RANK

    this[key] = (this[DataStoreSettingsRepository.KEY_COUNT_CAROUSING_RANK] ?: 0) + 1
}
