package app.nightmode.ui.listeners;

import com.google.android.material.navigation.NavigationView;
import com.ralrotia.app.nightmode.ui.MainActivity;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the MainActivity reference for navigation callbacks and adds no other behaviour.
 */
public final class NavigationListener implements NavigationView.a {

    @NotNull
    public final MainActivity activity;

    public NavigationListener(@NotNull MainActivity currentActivity) {
        super();
        this.activity = currentActivity;
    }

}
