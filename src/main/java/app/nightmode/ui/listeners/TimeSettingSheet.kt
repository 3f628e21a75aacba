/*
 * A bottom sheet for picking a start and an end time. onAttach obtains the SettingsManager.
 * onViewCreated loads the stored times into the two pickers and wires the time, tab, done and
 * cancel listeners, passing this sheet to most of them. The sheet keeps the current times in
 * startMinutes and endMinutes, and updateSaveButtonState checks them. A two-tab layout flips a
 * ViewSwitcher between the start picker and the end picker.
 */
package app.nightmode.ui.listeners

import android.content.Context
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import app.nightmode.databinding.ActivityTimeSettingBinding
import app.nightmode.util.SettingsManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class TimeSettingSheet : BottomSheetDialogFragment() {
    private lateinit var binding: ActivityTimeSettingBinding
    /**
     * This is assigned in onAttach, which runs before onViewCreated, so the loading coroutine
     * there can use it.
     */
    internal lateinit var settingsManager: SettingsManager

    // Times are stored as minutes of the day
    @JvmField internal var startMinutes = DEFAULT_MINUTES
    /**
     * Both fields start at midnight and are therefore equal until the stored values load.
     */
    @JvmField internal var endMinutes = DEFAULT_MINUTES

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ActivityTimeSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The pickers follow the device's 12- or 24-hour setting.
        val use24HourClock = DateFormat.is24HourFormat(requireContext())
        binding.startTimePicker.setIs24HourView(use24HourClock)
        binding.endTimePicker.setIs24HourView(use24HourClock)

        // This coroutine may resume after the listeners below are attached, so setting the pickers
        // here can fire those listeners.
        lifecycleScope.launch {
            startMinutes = settingsManager.timeFlow(true).first()
            endMinutes = settingsManager.timeFlow(false).first()

            // The value is split into hour and minute, for example 1350 becomes hour 22 and minute
            // 30.
            binding.startTimePicker.hour = startMinutes / 60
            binding.startTimePicker.minute = startMinutes % 60
            binding.endTimePicker.hour = endMinutes / 60
            binding.endTimePicker.minute = endMinutes % 60
        }

        binding.startTimePicker.setOnTimeChangedListener(StartTimeChangedListener(this))
        binding.endTimePicker.setOnTimeChangedListener(EndTimeChangedListener(this))

        binding.tabLayout.addOnTabSelectedListener(
            TabSwitchListener(
                binding
            )
        )

        binding.doneButton.setOnClickListener(LaunchClickListener(this))

        binding.cancelButton.setOnClickListener(FragmentRefreshClickListener(this))
    }

    fun updateSaveButtonState() {
        // A zero-length window, such as start and end both 420, shows the error and disables the
        // done button.
        val invalid = startMinutes == endMinutes
        binding.errorTextView.visibility = if (invalid) View.VISIBLE else View.INVISIBLE
        binding.doneButton.isEnabled = !invalid
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        settingsManager = SettingsManager.getInstance(context)
    }

    private class TabSwitchListener(private val binding: ActivityTimeSettingBinding) :
        TabLayout.OnTabSelectedListener {

        override fun onTabSelected(tab: TabLayout.Tab?) {
            // A null tab is treated as the first tab.
            val position = tab?.position ?: 0

            // The switcher holds two views, so showPrevious and showNext toggle between them. The
            // currentView check stops a second toggle from moving away from the wanted picker.
            if (position == 0 && binding.timeViewSwitcher.currentView != binding.startTimePicker) {
                binding.timeViewSwitcher.showPrevious()
            } else if (position == 1 && binding.timeViewSwitcher.currentView != binding.endTimePicker) {
                binding.timeViewSwitcher.showNext()
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {}

        override fun onTabReselected(tab: TabLayout.Tab?) {}
    }

    companion object {
        const val DEFAULT_MINUTES = 0
    }
}
