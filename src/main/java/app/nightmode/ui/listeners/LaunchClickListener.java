package app.nightmode.ui.listeners;

import android.view.View;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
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

        // saveTimes is given GlobalScope, which is tied to no lifecycle, and is handed over
        // before the sheet is dismissed below.
        BuildersKt.launch(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> SaveTimesCoroutineKt.saveTimes(fragment, continuation));
        fragment.dismiss();

    }

}
