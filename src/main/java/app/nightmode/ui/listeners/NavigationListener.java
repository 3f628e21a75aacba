/*
 * Navigation-drawer item handler that performs no action for any item.
 */
package app.nightmode.ui.listeners;

import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;
import com.ralrotia.app.nightmode.ui.MainActivity;

import org.jetbrains.annotations.NotNull;

public final class NavigationListener implements NavigationView.OnNavigationItemSelectedListener {

    @NotNull
    public final MainActivity activity;

    public NavigationListener(@NotNull MainActivity currentActivity) {
        super();
        this.activity = currentActivity;
    }

    @Override
    public boolean onNavigationItemSelected(@NotNull MenuItem item) {
        // Returning false tells NavigationView not to show the tapped item as selected.
        return false;
    }

}
