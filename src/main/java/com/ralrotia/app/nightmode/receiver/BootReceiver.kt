package com.ralrotia.app.nightmode.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.nightmode.util.SettingsManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Alarms do not survive a reboot, so the next one is armed again after boot.
 */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            GlobalScope.launch { SettingsManager.registerNextAlarm(context) }
        }
    }
}
