/*
 * Keeps the blue-light seek bar preference in step with an observed integer. Each emitted value is
 * written straight into the preference.
 */
package app.nightmode.ui.listeners;

import androidx.lifecycle.Observer;
import androidx.preference.SeekBarPreference;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class PrimarySeekBarObserver implements Observer {

    @NotNull
    public final SettingsFragment fragment;

    public PrimarySeekBarObserver(@NotNull SettingsFragment currentFragment) {
        super();
        this.fragment = currentFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        final SettingsFragment fragment = this.fragment;
        final Integer num = (Integer) obj;

        final SeekBarPreference preference = fragment.getBlueLightSeekBarPreference();

        // A null emission fails this check before setValue runs, so the preference keeps its old
        // value. A non-integer fails at the cast above.
        Intrinsics.checkNotNullExpressionValue(num, "it");
        preference.setValue(num);

    }

}
