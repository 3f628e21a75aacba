package app.nightmode.ui.listeners

import androidx.datastore.preferences.core.edit
import app.nightmode.util.DimmingFlow
import app.nightmode.util.SettingsManager
import app.nightmode.util.TimeSetter
import app.nightmode.util.settingsStore
import kotlinx.coroutines.flow.first

// Stores both times, then reschedules when scheduled dimming is enabled
internal suspend fun TimeSettingSheet.saveTimes() {
    settingsManager.context.settingsStore().edit(TimeSetter(startTime = true, startMinutes, null))
    settingsManager.context.settingsStore().edit(TimeSetter(startTime = false, endMinutes, null))
    // Both times are already saved by now; a detached fragment skips rescheduling, since
    // requireContext below would throw.
    activity ?: return

    val scheduledDim = DimmingFlow(settingsManager.context.settingsStore().data).first()
    // The next alarm is only registered when scheduled dimming is on.
    if (scheduledDim) {
        SettingsManager.registerNextAlarm(requireContext())
    }
}
