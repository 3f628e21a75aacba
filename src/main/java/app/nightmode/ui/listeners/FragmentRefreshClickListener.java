package app.nightmode.ui.listeners;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Click handler that calls B0 on the TimeSettingSheet it was built with. The clicked view is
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
        final e.c.a.a.h.e_2 fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");

        fragment.B0();

    }

}
