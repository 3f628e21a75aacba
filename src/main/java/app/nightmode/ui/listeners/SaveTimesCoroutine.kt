/*
 * Writes the sheet's start and end minutes to the settings DataStore as two separate edits, then
 * reads the scheduled-dimming flag and, only if it is set, asks SettingsManager to register the
 * next alarm.
 */
package app.nightmode.ui.listeners

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import app.nightmode.util.DimmingFlow
import app.nightmode.util.SettingsManager
import app.nightmode.util.TimeSetter
import app.nightmode.util.SettingsStore
import kotlinx.coroutines.flow.first

// Stores both times, then reschedules when scheduled dimming is enabled
internal suspend fun TimeSettingSheet.saveTimes() {
    // TimeSetter's flag matches settingsManager.timeFlow: true holds the start time, false the end
    // time.
    SettingsStore.getDataStore(settingsManager.context).edit(TimeSetter(true, startMinutes, null) as suspend (MutablePreferences) -> Unit)
    SettingsStore.getDataStore(settingsManager.context).edit(TimeSetter(false, endMinutes, null) as suspend (MutablePreferences) -> Unit)

    val scheduledDim = DimmingFlow(SettingsStore.getDataStore(settingsManager.context).data).first()
    if (scheduledDim) {
        SettingsManager.registerNextAlarm(settingsManager.context)
    }
}
