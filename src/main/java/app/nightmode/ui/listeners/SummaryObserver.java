/*
 * Shows each observed string as the summary text of the settings fragment's time preference
 * screen.
 */
package app.nightmode.ui.listeners;

import androidx.lifecycle.Observer;
import androidx.preference.PreferenceScreen;

import org.jetbrains.annotations.NotNull;

public final class SummaryObserver implements Observer {

    @NotNull
    public final SettingsFragment fragment;

    public SummaryObserver(@NotNull SettingsFragment currentFragment) {
        super();
        this.fragment = currentFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        final SettingsFragment fragment = this.fragment;
        // A value that is not a String fails this cast. A null string is passed on to setSummary
        // as is.
        final String str = (String) obj;

        PreferenceScreen time = fragment.getTimePreferenceScreen();
        time.setSummary(str);

    }

}
