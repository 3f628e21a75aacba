/*
 * Records the start time chosen in the picker on the sheet, as minutes since midnight, then asks
 * the sheet to refresh its save button.
 */
package app.nightmode.ui.listeners;

import android.widget.TimePicker;

import org.jetbrains.annotations.NotNull;

public final class StartTimeChangedListener implements TimePicker.OnTimeChangedListener {

    @NotNull
    public final TimeSettingSheet fragment;

    public StartTimeChangedListener(@NotNull TimeSettingSheet currentFragment) {
        super();
        this.fragment = currentFragment;
    }

    @Override
    public final void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
        final TimeSettingSheet fragment = this.fragment;

        // For example, 6:05 gives 6 * 60 + 5 = 365. This value sits beside endMinutes, which is
        // filled the same way.
        fragment.startMinutes = hourOfDay * 60 + minute;
        fragment.updateSaveButtonState();

    }

}
