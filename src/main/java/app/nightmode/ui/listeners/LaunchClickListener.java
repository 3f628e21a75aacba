package app.nightmode.ui.listeners;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.GlobalScope;

import org.jetbrains.annotations.NotNull;

public final class LaunchClickListener implements View.OnClickListener {

    @NotNull
    public final TimeSettingSheet fragment;

    public LaunchClickListener(@NotNull TimeSettingSheet currentFragment) {
        super();
        this.fragment = currentFragment;
    }

    @Override
    public final void onClick(View view) {
        final TimeSettingSheet fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");

        // The SaveTimesCoroutine is given GlobalScope, which is tied to no lifecycle, and is
        // handed over before B0 is called on the sheet below.
        e.c.a.a.a.R(GlobalScope.INSTANCE, null, 0, new SaveTimesCoroutine(fragment, null), 3, null);
        fragment.B0();

    }

}
