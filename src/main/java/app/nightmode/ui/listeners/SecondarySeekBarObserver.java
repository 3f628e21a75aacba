/*
 * Keeps the dimming seek bar preference in step with an observed integer. Each emitted value is
 * copied straight into the preference.
 */
package app.nightmode.ui.listeners;

import androidx.lifecycle.Observer;
import androidx.preference.SeekBarPreference;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class SecondarySeekBarObserver implements Observer {

    @NotNull
    public final SettingsFragment fragment;

    public SecondarySeekBarObserver(@NotNull SettingsFragment currentFragment) {
        super();
        this.fragment = currentFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        final SettingsFragment fragment = this.fragment;
        final Integer num = (Integer) obj;

        final SeekBarPreference preference = fragment.getDimmingSeekBarPreference();

        // A null emission fails here, before setValue, and the preference keeps its previous
        // value. A value that is not an Integer fails earlier, at the cast.
        Intrinsics.checkNotNullExpressionValue(num, "it");
        preference.setValue(num);

    }

}
