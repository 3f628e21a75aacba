/*
 * Reads and writes night-mode settings in a preferences DataStore obtained from SettingsStore, and
 * schedules the alarm that marks the nightly window. The flow methods turn each stored snapshot
 * into one value, with a fallback default. setNightMode stores the choice before applying it
 * through UiModeManager. registerNextAlarm reads both stored times once, picks whichever boundary
 * comes sooner, and sets an exact alarm whose broadcast comes from createScheduleIntent.
 */
package app.nightmode.util

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.UiModeManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.text.format.DateFormat
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import com.ralrotia.app.nightmode.receiver.BootReceiver
import com.ralrotia.app.nightmode.receiver.ScheduleReceiver
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class SettingsManager private constructor(val context: Context) {

    private val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager

    object SettingsKeys {
        @JvmField val SCHEDULE_ENABLED_KEY = booleanPreferencesKey("schedule_enabled")
        @JvmField val DIMMING_KEY = intPreferencesKey("dimming")
        @JvmField val BLUE_LIGHT_KEY = intPreferencesKey("blue_light")
        @JvmField val NIGHT_MODE_KEY = booleanPreferencesKey("night_mode")
        @JvmField val START_TIME_KEY = intPreferencesKey("start_time")
        @JvmField val END_TIME_KEY = intPreferencesKey("end_time")
        @JvmField val COLOR_KEY = intPreferencesKey("color")
    }

    /**
     * Both flows emit 0 for a key that was never written, and emit again on every DataStore
     * change.
     */
    fun blueLightFlow(): Flow<Int> = SettingsStore.getDataStore(context).data.map { it[SettingsKeys.BLUE_LIGHT_KEY] ?: 0 }
    fun dimmingFlow(): Flow<Int> = SettingsStore.getDataStore(context).data.map { it[SettingsKeys.DIMMING_KEY] ?: 0 }

    // Times are stored as minutes since midnight.
    fun timeFlow(isStart: Boolean): Flow<Int> = SettingsStore.getDataStore(context).data.map {
        // The defaults are 1260 minutes (21:00) for the start and 420 minutes (07:00) for the end.
        if (isStart) it[SettingsKeys.START_TIME_KEY] ?: 1260 else it[SettingsKeys.END_TIME_KEY] ?: 420
    }

    /**
     * Reads the system UI mode, not the flag stored under NIGHT_MODE_KEY.
     */
    fun isNightModeEnabled(): Boolean {
        return uiModeManager.nightMode == UiModeManager.MODE_NIGHT_YES
    }

    /**
     * The DataStore edit finishes before the system mode is changed.
     */
    suspend fun setNightMode(enabled: Boolean) {
        SettingsStore.getDataStore(context).edit { prefs ->
            prefs[SettingsKeys.NIGHT_MODE_KEY] = enabled
        }
        uiModeManager.setNightMode(if (enabled) UiModeManager.MODE_NIGHT_YES else UiModeManager.MODE_NIGHT_NO)
    }

    companion object {
        fun createScheduleIntent(context: Context, isStart: Boolean): PendingIntent {
            val intent = Intent(context, ScheduleReceiver::class.java)
            intent.setAction(if (isStart) "action.START_SCHEDULE" else "action.END_SCHEDULE")
            // Start and end intents share request code 1234 and differ only in their action;
            // FLAG_CANCEL_CURRENT cancels any matching PendingIntent before creating this one.
            return PendingIntent.getBroadcast(
                context, 1234, intent, PendingIntent.FLAG_CANCEL_CURRENT
            )
        }

        /**
         * Splits minutes since midnight into an hour and a minute. For example, 1260 gives 21 and
         * 0, which shows as 21:00, or as 09:00 PM when the device uses the 12-hour format.
         */
        fun formatTime(context: Context, time: Int): String {
            val hours = time / 60
            val minutes = time % 60
            val calendar = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, hours)
                set(Calendar.MINUTE, minutes)
            }
            return if (DateFormat.is24HourFormat(context))
                SimpleDateFormat("HH:mm", Locale.getDefault()).format(calendar.time)
            else
                SimpleDateFormat("hh:mm a", Locale.getDefault()).format(calendar.time).uppercase(
                    Locale.getDefault()
                )
        }

        /**
         * Builds a new SettingsManager on every call while holding the companion's lock.
         */
        fun getInstance(context: Context): SettingsManager = synchronized(this) {
            SettingsManager(context)
        }

        suspend fun registerNextAlarm(context: Context) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
            val settings = SettingsManager(context)

            val startTime = settings.timeFlow(true).first()
            val endTime = settings.timeFlow(false).first()

            val calStart = Calendar.getInstance().apply {
                timeInMillis = System.currentTimeMillis()
                set(Calendar.HOUR_OF_DAY, startTime / 60)
                set(Calendar.MINUTE, startTime % 60)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)

                // A start time that has already passed today moves to the same time tomorrow.
                if (time.before(Date())) {
                    add(Calendar.DATE, 1)
                }
            }

            val startMillis = calStart.timeInMillis

            val calEnd = Calendar.getInstance().apply {
                timeInMillis = System.currentTimeMillis()
                set(Calendar.HOUR_OF_DAY, endTime / 60)
                set(Calendar.MINUTE, endTime % 60)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)

                if (time.before(Date())) {
                    add(Calendar.DATE, 1)
                }
            }

            val endMillis = calEnd.timeInMillis
            // The sooner boundary wins. At 22:00, with a start of 1260 and an end of 420, the
            // start becomes tomorrow at 21:00 and the end tomorrow at 07:00, so the end alarm is
            // set. When the two times are equal, the end is chosen.
            val isStart = startMillis < endMillis

            val triggerTime = if (isStart) startMillis else endMillis

            // Enables BootReceiver even if no AlarmManager was obtained; DONT_KILL_APP keeps the
            // running process from being killed by this change.
            val receiver = ComponentName(context, BootReceiver::class.java)
            context.packageManager.setComponentEnabledSetting(
                receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )

            // RTC_WAKEUP uses wall-clock time and wakes the device, and the allow-while-idle call
            // lets the alarm fire during idle.
            alarmManager?.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerTime,
                createScheduleIntent(context, startMillis < endMillis)
            )
        }
    }
}
