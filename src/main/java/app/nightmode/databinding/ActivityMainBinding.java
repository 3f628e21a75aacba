/*
 * Binds the main screen's layout. It inflates the layout with a DrawerLayout root and looks up the
 * animation view, the navigation drawer and the settings container by id once, so callers read the
 * public fields instead of searching again. MainActivity calls inflate, passes getRoot() to
 * setContentView and places the settings fragment in settingsContainer.
 */
package app.nightmode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.navigation.NavigationView;
import com.ralrotia.app.nightmode.R;

import org.jetbrains.annotations.NotNull;

/**
 * View binding of R.layout.activity_main.
 */
public final class ActivityMainBinding {

    @NotNull
    private final DrawerLayout rootView;
    @NotNull
    public final LottieAnimationView animationView;
    @NotNull
    public final NavigationView navigationView;
    @NotNull
    public final FrameLayout settingsContainer;

    /**
     * The constructor is private, so instances come only from inflate. Each id is looked up once
     * here.
     */
    private ActivityMainBinding(@NotNull DrawerLayout rootView) {
        this.rootView = rootView;
        this.animationView = rootView.findViewById(R.id.animation_view);
        this.navigationView = rootView.findViewById(R.id.navigation_view);
        this.settingsContainer = rootView.findViewById(R.id.settings_container);
    }

    @NotNull
    public DrawerLayout getRoot() {
        return rootView;
    }

    @NotNull
    public static ActivityMainBinding inflate(@NotNull LayoutInflater inflater) {
        // The layout is inflated without a parent, so setContentView supplies the layout
        // parameters later. If the layout's root is not a DrawerLayout, the cast below fails.
        View root = inflater.inflate(R.layout.activity_main, null, false);
        return new ActivityMainBinding((DrawerLayout) root);
    }

}
