/*
 * Defines the Application, which holds a lazily built AppContainer, plus Context extensions for
 * the settings DataStore and for working with activities.
 */
package ru.elvaNex.src.modules

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

class App: Application() {
    val appContainer: AppContainer by lazy { AppContainer(this) }
}

val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

// Общая функция запуска activity
fun Context.safeStartActivity(intent: Intent) {
    // Outside an Activity there is no current task, so a new one must be requested.
    if (this !is Activity)  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}

/**
 * Unwraps ContextWrapper layers recursively and returns null if none of them is an Activity.
 */
fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
