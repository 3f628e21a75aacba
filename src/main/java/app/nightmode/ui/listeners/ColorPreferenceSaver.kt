/*
 * Saves a picked color by running a ColorSetter built from it as the edit transform on the
 * DataStore reached through the preference's settings manager.
 */
package app.nightmode.ui.listeners

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import app.nightmode.util.ColorSetter
import app.nightmode.util.SettingsStore
import com.ralrotia.app.nightmode.ui.ColorPickerPreference

suspend fun saveColorPreference(preference: ColorPickerPreference, color: Int) {
    val settingsManager = preference.settingsManager
    val context = settingsManager.context
    val dataStore = SettingsStore.getDataStore(context)
    dataStore.edit(ColorSetter(color, null) as suspend (MutablePreferences) -> Unit)
}
