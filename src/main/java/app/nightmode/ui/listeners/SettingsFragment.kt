/*
 * Backs the main settings screen, keeping its preferences in step with stored values and writing
 * user changes back. onAttach must run first, since settingsManager is set there and everything
 * else reads it. onViewCreated binds flows from the DataStore and SettingsManager to observers for
 * the life of the view, so stored changes reach the widgets. onPreferenceChange sends the night
 * mode, dimming, blue light and schedule edits to GlobalScope coroutines that update the store,
 * start or stop OverlayService, and arm or cancel the schedule alarms.
 */
package app.nightmode.ui.listeners

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.service.quicksettings.TileService
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.asLiveData
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import androidx.preference.SeekBarPreference
import androidx.preference.SwitchPreferenceCompat
import androidx.recyclerview.widget.RecyclerView
import app.nightmode.util.BlueLightSetter
import app.nightmode.util.DimmingFlow
import app.nightmode.util.DimmingSetter
import app.nightmode.util.NightModeFlow
import app.nightmode.util.PreferenceDelegate
import app.nightmode.util.ScheduleEnabledSetter
import app.nightmode.util.SettingsManager
import app.nightmode.util.SettingsStore
import com.ralrotia.app.nightmode.R
import com.ralrotia.app.nightmode.receiver.BootReceiver
import com.ralrotia.app.nightmode.receiver.ScheduleReceiver
import com.ralrotia.app.nightmode.service.NightModeTile
import com.ralrotia.app.nightmode.service.OverlayService
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class SettingsFragment : PreferenceFragmentCompat(), Preference.OnPreferenceChangeListener {

    /**
     * Set in onAttach, so reading it before the fragment is attached throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var settingsManager: SettingsManager
    val nightModeSwitchPreference by PreferenceDelegate<SwitchPreferenceCompat>(R.string.preference_key_night_mode)
    val dimmingSeekBarPreference by PreferenceDelegate<SeekBarPreference>(R.string.preference_key_dimming)
    val blueLightSeekBarPreference by PreferenceDelegate<SeekBarPreference>(R.string.preference_key_blue_light_filter)
    val scheduleSwitchPreferenceCompat by PreferenceDelegate<SwitchPreferenceCompat>(R.string.preference_key_schedule)
    val timePreferenceScreen by PreferenceDelegate<PreferenceScreen>(R.string.preference_key_time)
    /**
     * One sheet instance is kept and shown again on each click of the time entry.
     */
    private val timePickerFragment = TimeSettingSheet()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The preferences must be inflated before the delegated properties below are read and
        // given their listeners.
        setPreferencesFromResource(R.xml.main_preferences, rootKey)
        // All four preferences share this fragment as listener, and onPreferenceChange tells them
        // apart by comparing the preference instance.
        nightModeSwitchPreference.onPreferenceChangeListener = this
        dimmingSeekBarPreference.onPreferenceChangeListener = this
        blueLightSeekBarPreference.onPreferenceChangeListener = this
        scheduleSwitchPreferenceCompat.onPreferenceChangeListener = this
    }

    override fun onCreateRecyclerView(
        inflater: LayoutInflater,
        parent: ViewGroup,
        savedInstanceState: Bundle?
    ): RecyclerView {
        val recyclerView = super.onCreateRecyclerView(inflater, parent, savedInstanceState)
        // Keeps the preference list out of nested scrolling with any scrolling parent.
        recyclerView.isNestedScrollingEnabled = false
        return recyclerView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // settingsManager is taken from the context here, before any view or preference callback
        // can need it.
        settingsManager = SettingsManager.getInstance(context)
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        when (preference)  {
            timePreferenceScreen -> {
                timePickerFragment.show(parentFragmentManager,"TIME")
            }
            else -> {
                // Clicks on anything but the time entry get the default handling and its result,
                // while the time entry click is consumed by returning true.
                return super.onPreferenceTreeClick(preference)
            }
        }
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are only set up while a context exists; inside apply, this is that Context,
        // which TimeRangeSummaryFunction receives.
        context?.apply {
            // Each observer is bound to viewLifecycleOwner, so it stops when the view is destroyed
            // and does not pile up when the view is recreated.
            NightModeFlow(SettingsStore.getDataStore(settingsManager.context).data)
                .asLiveData().observe(viewLifecycleOwner, TwoStatePreferenceObserver(this@SettingsFragment))
            DimmingFlow(SettingsStore.getDataStore(settingsManager.context).data)
                .asLiveData().observe(viewLifecycleOwner, TwoStatePreferenceUpdater(this@SettingsFragment))
            // combine emits a new summary string whenever either time flow emits, but only after
            // both have emitted at least once.
            settingsManager.timeFlow(true).combine(settingsManager.timeFlow(false), TimeRangeSummaryFunction(this, null) as suspend (Int, Int) -> String)
                .asLiveData().observe(viewLifecycleOwner, SummaryObserver(this@SettingsFragment))
            settingsManager.dimmingFlow().asLiveData().observe(viewLifecycleOwner, SecondarySeekBarObserver(this@SettingsFragment))
            settingsManager.blueLightFlow().asLiveData().observe(viewLifecycleOwner, PrimarySeekBarObserver(this@SettingsFragment))
        }
    }

    /**
     * The change is accepted by returning true before the launched coroutines finish, so the
     * widget shows the new value before the store is written.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        when (preference) {
            nightModeSwitchPreference -> {
                GlobalScope.launch {
                    // Switches deliver a Boolean and seek bars an Int; any other type throws
                    // ClassCastException inside the coroutine.
                    val isNightModeOn = newValue as Boolean
                    settingsManager.setNightMode(isNightModeOn)
                    // The overlay can only be shown or hidden once the permission is granted
                    val context = requireContext()
                    if (Settings.canDrawOverlays(context)) {
                        if (isNightModeOn) {
                            context.startService(Intent(context, OverlayService::class.java))
                        } else {
                            context.stopService(Intent(context, OverlayService::class.java))
                        }
                    }
                    // requestListeningState is only available from API 24, so older devices skip
                    // asking the system to refresh the tile.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        TileService.requestListeningState(
                            this@SettingsFragment.context,
                            ComponentName("com.example.app.nightmode", NightModeTile::class.java.name)
                        )
                    }
                }
            }
            dimmingSeekBarPreference -> {
                GlobalScope.launch {
                    // The Int here is the seek bar level, which DimmingSetter receives as it is.
                    val isDimmingOn = newValue as Int
                    val dataStore = SettingsStore.getDataStore(settingsManager.context)
                    dataStore.edit(DimmingSetter(isDimmingOn, null) as suspend (MutablePreferences) -> Unit)
                }
            }
            blueLightSeekBarPreference -> {
                GlobalScope.launch {
                    val isBlueLightOn = newValue as Int
                    val dataStore = SettingsStore.getDataStore(settingsManager.context)
                    dataStore.edit(BlueLightSetter(isBlueLightOn, null) as suspend (MutablePreferences) -> Unit)
                }
            }
            scheduleSwitchPreferenceCompat -> {
                GlobalScope.launch {
                    val isScheduleOn = newValue as Boolean
                    val dataStore = SettingsStore.getDataStore(settingsManager.context)
                    dataStore.edit(ScheduleEnabledSetter(isScheduleOn, null) as suspend (MutablePreferences) -> Unit)
                    // Turning the schedule on arms the next alarm, and turning it off undoes that
                    // by disabling the boot receiver and removing both alarms.
                    if (isScheduleOn) {
                        SettingsManager.registerNextAlarm(requireContext())
                    } else {
                        // Disable the boot receiver and cancel both schedule alarms
                        val context = requireContext()
                        val bootReceiver = ComponentName(context, BootReceiver::class.java)
                        // DONT_KILL_APP keeps the app process running while the receiver is
                        // disabled.
                        context.packageManager.setComponentEnabledSetting(
                            bootReceiver,
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP
                        )
                        // With as?, a missing alarm service gives null, and both cancel calls are
                        // then skipped.
                        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
                        // AlarmManager matches alarms by request code, component and action, so
                        // these two calls, which share code 1234 and differ only in action, each
                        // remove one schedule alarm.
                        alarmManager?.cancel(
                            PendingIntent.getBroadcast(
                                context,
                                1234,
                                Intent(context, ScheduleReceiver::class.java).apply { action = "action.START_SCHEDULE" },
                                PendingIntent.FLAG_CANCEL_CURRENT
                            )
                        )
                        alarmManager?.cancel(
                            PendingIntent.getBroadcast(
                                context,
                                1234,
                                Intent(context, ScheduleReceiver::class.java).apply { action = "action.END_SCHEDULE" },
                                PendingIntent.FLAG_CANCEL_CURRENT
                            )
                        )
                    }
                }
            }
            else -> return false
        }
        return true
    }
}
