/*
 * Stores the Boolean flag under KEY_CAROUSING_INFO in mutable DataStore preferences, replacing any
 * earlier value.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.MutablePreferences

fun MutablePreferences.setCarousingInfo(value: Boolean) = set(DataStoreSettingsRepository.KEY_CAROUSING_INFO, value)
