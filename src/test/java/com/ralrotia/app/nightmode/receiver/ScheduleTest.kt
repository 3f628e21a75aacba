/*
 * Robolectric tests of the schedule: the time entry's summary, the time-setting sheet, the
 * schedule switch, both receivers, how the next alarm is chosen and how times are formatted. Each
 * test starts from a store holding 22:00 to 06:30 as minutes of the day, in UTC with a 24-hour
 * clock, so summaries, picker values and alarm times are predictable. Coroutine work is waited for
 * with awaitUntil.
 */
package com.ralrotia.app.nightmode.receiver

import android.app.AlarmManager
import android.app.Application
import android.app.UiModeManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TimePicker
import android.widget.ViewSwitcher
import app.nightmode.ui.listeners.SettingsFragment
import app.nightmode.ui.listeners.TimeSettingSheet
import app.nightmode.ui.listeners.saveTimes
import app.nightmode.util.SettingsManager
import app.nightmode.util.SettingsManager.SettingsKeys
import com.google.android.material.tabs.TabLayout
import com.ralrotia.app.nightmode.R
import com.ralrotia.app.nightmode.awaitUntil
import com.ralrotia.app.nightmode.openSettings
import com.ralrotia.app.nightmode.resetStore
import com.ralrotia.app.nightmode.service.OverlayService
import com.ralrotia.app.nightmode.stored
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSettings
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ScheduleTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read fetches the alarm manager's shadow again and sees the alarms
     * scheduled so far.
     */
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    /**
     * Reads whether the boot receiver component is currently enabled. The schedule switch toggles
     * this setting.
     */
    private val bootReceiver get() =
        app.packageManager.getComponentEnabledSetting(ComponentName(app, BootReceiver::class.java))

    @Before
    fun setUp() {
        // The zone is fixed so that minutes of the day match UTC wall time, which the alarm test
        // derives from epoch milliseconds.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        ShadowSettings.set24HourTimeFormat(true)
        resetStore(app) {
            // 1320 is 22 × 60, which is 22:00; 390 is 6 × 60 + 30, which is 06:30.
            it[SettingsKeys.START_TIME_KEY] = 1320
            it[SettingsKeys.END_TIME_KEY] = 390
        }
    }

    private fun openSheet(fragment: SettingsFragment): TimeSettingSheet {
        // The sheet is a fragment tagged TIME and only gets a view after the looper runs, so the
        // wait comes before the cast.
        fragment.timePreferenceScreen.performClick()
        awaitUntil { fragment.parentFragmentManager.findFragmentByTag("TIME")?.view != null }
        return fragment.parentFragmentManager.findFragmentByTag("TIME") as TimeSettingSheet
    }

    private fun broadcast(intent: Intent) {
        // Idling the main looper delivers the broadcast. The receivers' own coroutines then
        // continue on other threads.
        app.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun timeEntryShowsTheStoredRange() {
        val fragment = openSettings()
        // The summary joins the two stored times with a tilde, formatted using the 24-hour
        // setting.
        awaitUntil { fragment.timePreferenceScreen.summary == "22:00 ~ 06:30" }
    }

    @Test
    fun timeSheetLoadsTheTimesSwitchesTabsFlagsEqualTimesAndStoresNewOnes() {
        val fragment = openSettings()
        // Cancel must remove the sheet. Opening it a second time then shows that a fresh sheet
        // loads the stored times again.
        openSheet(fragment).requireView().requireViewById<Button>(R.id.cancel_button).performClick()
        awaitUntil { fragment.parentFragmentManager.findFragmentByTag("TIME") == null }

        val view = openSheet(fragment).requireView()
        val start = view.requireViewById<TimePicker>(R.id.start_time_picker)
        val end = view.requireViewById<TimePicker>(R.id.end_time_picker)
        awaitUntil { start.hour == 22 && start.minute == 0 && end.hour == 6 && end.minute == 30 }

        val tabs = view.requireViewById<TabLayout>(R.id.tab_layout)
        val switcher = view.requireViewById<ViewSwitcher>(R.id.time_view_switcher)
        // Tab 1 shows the end picker in the switcher and tab 0 shows the start picker.
        tabs.getTabAt(1)!!.select()
        assertSame(end, switcher.currentView)
        tabs.getTabAt(0)!!.select()
        assertSame(start, switcher.currentView)

        val done = view.requireViewById<Button>(R.id.done_button)
        // Setting the end equal to the start (22:00 for both) shows the error text and disables
        // Done.
        end.hour = 22
        end.minute = 0
        assertEquals(View.VISIBLE, view.requireViewById<View>(R.id.error_text_view).visibility)
        assertFalse(done.isEnabled)
        // 22:15 to 07:00 is valid again. Done stores 22 × 60 + 15 = 1335 and 7 × 60 = 420, then
        // closes the sheet.
        start.minute = 15
        end.hour = 7
        assertTrue(done.isEnabled)
        done.performClick()
        awaitUntil {
            stored(app, SettingsKeys.START_TIME_KEY) == 1335 && stored(app, SettingsKeys.END_TIME_KEY) == 420 &&
                fragment.parentFragmentManager.findFragmentByTag("TIME") == null
        }
    }

    @Test
    fun saveTimesArmsTheAlarmOnlyWithTheScheduleOn() {
        val sheet = openSheet(openSettings())
        // The sheet is dismissed first, so saveTimes runs with the sheet off screen. With no
        // schedule flag stored, it must arm nothing.
        sheet.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        runBlocking { sheet.saveTimes() }
        assertTrue(alarms.scheduledAlarms.isEmpty())
        // resetStore also clears the times and leaves only the enabled flag. After this, saveTimes
        // must arm exactly one alarm.
        resetStore(app) { it[SettingsKeys.SCHEDULE_ENABLED_KEY] = true }
        runBlocking { sheet.saveTimes() }
        assertEquals(1, alarms.scheduledAlarms.size)
    }

    @Test
    fun scheduleSwitchArmsOrCancelsTheAlarmsAndTheBootReceiver() {
        val switch = openSettings().scheduleSwitchPreferenceCompat
        // The first click turns the schedule on: the flag is stored, exactly one alarm is armed,
        // and the boot receiver is enabled. The second click reverses all three.
        switch.performClick()
        awaitUntil {
            stored(app, SettingsKeys.SCHEDULE_ENABLED_KEY) == true && alarms.scheduledAlarms.size == 1 &&
                bootReceiver == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        }
        switch.performClick()
        awaitUntil {
            stored(app, SettingsKeys.SCHEDULE_ENABLED_KEY) == false && alarms.scheduledAlarms.isEmpty() &&
                bootReceiver == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        }
    }

    @Test
    fun scheduleReceiverTurnsNightModeAndTheOverlayOnAndOffAndArmsTheNextAlarm() {
        ShadowSettings.setCanDrawOverlays(true)
        val uiModeManager = app.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        // START stores night mode, switches the UI mode to night, starts OverlayService and arms
        // one alarm for the next edge of the schedule.
        broadcast(Intent(app, ScheduleReceiver::class.java).setAction("action.START_SCHEDULE"))
        awaitUntil {
            stored(app, SettingsKeys.NIGHT_MODE_KEY) == true && uiModeManager.nightMode == UiModeManager.MODE_NIGHT_YES &&
                alarms.scheduledAlarms.size == 1
        }
        assertEquals(OverlayService::class.java.name, shadowOf(app).nextStartedService.component?.className)

        // END clears the stored night mode, returns the UI mode to day and stops the service.
        broadcast(Intent(app, ScheduleReceiver::class.java).setAction("action.END_SCHEDULE"))
        awaitUntil { stored(app, SettingsKeys.NIGHT_MODE_KEY) == false && shadowOf(app).nextStoppedService != null }
        assertEquals(UiModeManager.MODE_NIGHT_NO, uiModeManager.nightMode)
    }

    @Test
    fun bootReceiverArmsTheNextAlarm() {
        // setClass makes the boot intent explicit so it reaches the receiver. With the stored
        // times, exactly one alarm is armed.
        broadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, BootReceiver::class.java))
        awaitUntil { alarms.scheduledAlarms.size == 1 }
    }

    @Test
    fun nextAlarmIsTheNearerTimeAndPastTimesMoveToTheNextDay() {
        val minute = 60_000L
        // Truncated to a whole minute, so alarm times computed from minutes of the day compare
        // exactly.
        val now = System.currentTimeMillis() / minute * minute
        // The minute of the UTC day: epoch minutes modulo 1440.
        val minuteOfDay = (now / minute % 1440).toInt()
        fun armWith(start: Int, end: Int): Pair<Long, String?> {
            resetStore(app) {
                // Adding 1440 before the modulo wraps offsets below zero or past midnight into 0
                // to 1439. For example, at 00:30 the value minuteOfDay − 60 is −30, which becomes
                // 1410.
                it[SettingsKeys.START_TIME_KEY] = (start + 1440) % 1440
                it[SettingsKeys.END_TIME_KEY] = (end + 1440) % 1440
            }
            runBlocking { SettingsManager.registerNextAlarm(app) }
            // nextScheduledAlarm takes the earliest alarm off the shadow's list. The helper
            // returns that alarm's trigger time paired with the action of the intent it would
            // fire.
            val alarm = alarms.nextScheduledAlarm!!
            return alarm.triggerAtTime to shadowOf(alarm.operation).savedIntent.action
        }
        // Start in 60 minutes and end in 120: the start is nearer. Start in 120 and end in 90: the
        // end is nearer. Start 60 and end 30 minutes ago: both move to tomorrow, so the start
        // fires 1380 minutes from now.
        assertEquals(now + 60 * minute to "action.START_SCHEDULE", armWith(minuteOfDay + 60, minuteOfDay + 120))
        assertEquals(now + 90 * minute to "action.END_SCHEDULE", armWith(minuteOfDay + 120, minuteOfDay + 90))
        assertEquals(now + (1440 - 60) * minute to "action.START_SCHEDULE", armWith(minuteOfDay - 60, minuteOfDay - 30))
        // Each arming added just one alarm, and each was taken off, so none remain.
        assertNull(alarms.nextScheduledAlarm)
    }

    @Test
    fun formatTimeFollowsThe12Or24HourSetting() {
        // 1265 is 21 × 60 + 5. It is shown as 21:05 with the 24-hour setting and as 09:05 PM
        // without it.
        assertEquals("21:05", SettingsManager.formatTime(app, 1265))
        ShadowSettings.set24HourTimeFormat(false)
        assertEquals("09:05 PM", SettingsManager.formatTime(app, 1265))
    }
}
