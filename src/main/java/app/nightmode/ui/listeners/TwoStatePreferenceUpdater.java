package app.nightmode.ui.listeners;

import androidx.lifecycle.Observer;
import androidx.preference.TwoStatePreference;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Pushes observed Boolean values into the schedule switch preference.
 */
public final class TwoStatePreferenceUpdater implements Observer {

    @NotNull
    public final SettingsFragment fragment;

    public TwoStatePreferenceUpdater(@NotNull SettingsFragment currentFragment) {
        super();
        this.fragment = currentFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        final SettingsFragment fragment = this.fragment;
        final Boolean bool = (Boolean) obj;

        final TwoStatePreference preference = fragment.getScheduleSwitchPreferenceCompat();
        // setChecked is called only when the value differs from isChecked, so repeated emissions are skipped. A
        // differing null fails the not-null check before setChecked runs.
        if (!Intrinsics.areEqual(preference.isChecked(), bool)) {
            Intrinsics.checkNotNullExpressionValue(bool, "it");
            preference.setChecked(bool);
        }

    }

}
