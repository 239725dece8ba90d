/*
 * Edit step that stores the flag captured at construction under the VIP key.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.MutablePreferences

internal class SetVipEdit(private val value: Boolean) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[DataStoreSettingsRepository.KEY_VIP] = value
    }
}
