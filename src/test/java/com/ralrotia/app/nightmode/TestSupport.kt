package com.ralrotia.app.nightmode

import android.content.Context
import android.os.Looper
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import app.nightmode.ui.listeners.SettingsFragment
import app.nightmode.util.SettingsStore
import com.ralrotia.app.nightmode.ui.MainActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

/** Runs the main looper until [done] holds: the app's coroutines and DataStore use other threads. */
fun awaitUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < deadline) { "condition not met in 10 s" }
        Thread.sleep(10)
    }
}

fun <T> stored(context: Context, key: Preferences.Key<T>): T? =
    runBlocking { SettingsStore.getDataStore(context).data.first()[key] }

/** Clears the store, which the process shares across tests, then applies [change]. */
fun resetStore(context: Context, change: (MutablePreferences) -> Unit = {}) {
    runBlocking { SettingsStore.getDataStore(context).edit { it.clear(); change(it) } }
}

/** Launches MainActivity as the launcher does and returns its settings. */
fun openSettings(canDrawOverlays: Boolean = true): SettingsFragment {
    ShadowSettings.setCanDrawOverlays(canDrawOverlays)
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    return activity.supportFragmentManager.findFragmentById(R.id.settings_container) as SettingsFragment
}
