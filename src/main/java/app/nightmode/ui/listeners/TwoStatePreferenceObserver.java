package app.nightmode.ui.listeners;

import androidx.lifecycle.Observer;
import androidx.preference.TwoStatePreference;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Pushes observed Boolean values into the night-mode switch preference.
 */
public final class TwoStatePreferenceObserver implements Observer {

    @NotNull
    public final SettingsFragment fragment;

    public TwoStatePreferenceObserver(@NotNull SettingsFragment currentFragment) {
        super();
        this.fragment = currentFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        final SettingsFragment fragment = this.fragment;
        final Boolean bool = (Boolean) obj;

        // setChecked is called only when the value differs from isChecked, so a repeated emission of the same state
        // does nothing. A differing null fails the not-null check first.
        if (!Intrinsics.areEqual(fragment.getNightModeSwitchPreference().isChecked(), bool)) {
            TwoStatePreference preference = fragment.getNightModeSwitchPreference();
            Intrinsics.checkNotNullExpressionValue(bool, "it");
            preference.setChecked(bool);
        }

    }

}
