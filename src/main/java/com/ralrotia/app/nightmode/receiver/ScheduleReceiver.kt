/*
 * Handles the two schedule alarms. The intent action decides whether the schedule is starting or
 * ending, and any other action is ignored. The rest runs in a coroutine: it stores the night mode,
 * starts or stops OverlayService when overlays are allowed, and then arms the next alarm.
 */
package com.ralrotia.app.nightmode.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Settings
import app.nightmode.util.SettingsManager
import com.ralrotia.app.nightmode.service.OverlayService
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Turns night mode on at the schedule's start and off at its end, then arms the next alarm.
 */
class ScheduleReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val isStart = when (intent.action) {
            "action.START_SCHEDULE" -> true
            "action.END_SCHEDULE" -> false
            else -> return
        }
        // onReceive returns before this coroutine finishes. The steps run in order, so the next
        // alarm is armed only after the night mode has been stored.
        GlobalScope.launch {
            SettingsManager.getInstance(context).setNightMode(isStart)
            // Without the overlay permission, only the stored night mode changes.
            if (Settings.canDrawOverlays(context)) {
                val serviceIntent = Intent(context, OverlayService::class.java)
                if (isStart) context.startService(serviceIntent) else context.stopService(serviceIntent)
            }
            // The alarm is re-armed after every start or end, because each alarm covers only the
            // next edge of the schedule.
            SettingsManager.registerNextAlarm(context)
        }
    }
}
