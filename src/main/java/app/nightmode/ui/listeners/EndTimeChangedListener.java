/*
 * Records the end time chosen in the picker on the sheet, as minutes since midnight, then asks the
 * sheet to refresh its save button.
 */
package app.nightmode.ui.listeners;

import android.widget.TimePicker;

import org.jetbrains.annotations.NotNull;

public final class EndTimeChangedListener implements TimePicker.OnTimeChangedListener {

    @NotNull
    public final TimeSettingSheet fragment;

    public EndTimeChangedListener(@NotNull TimeSettingSheet currentFragment) {
        super();
        this.fragment = currentFragment;
    }

    @Override
    public final void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
        final TimeSettingSheet fragment = this.fragment;

        // Hours and minutes fold into one count: 22:45 gives 22 * 60 + 45 = 1365.
        fragment.endMinutes = hourOfDay * 60 + minute;
        fragment.updateSaveButtonState();

    }

}
