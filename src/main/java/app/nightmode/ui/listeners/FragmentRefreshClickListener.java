package app.nightmode.ui.listeners;

import android.view.View;

import org.jetbrains.annotations.NotNull;

/**
 * Click handler that dismisses the TimeSettingSheet it was built with. The clicked view is
 * ignored.
 */
public final class FragmentRefreshClickListener implements View.OnClickListener {

    @NotNull
    public final TimeSettingSheet fragment;

    public FragmentRefreshClickListener(@NotNull TimeSettingSheet currentFragment) {
        super();
        this.fragment = currentFragment;
    }

    @Override
    public final void onClick(View view) {
        final TimeSettingSheet fragment = this.fragment;

        fragment.dismiss();

    }

}
