/*
 * Dialog button handler that closes the main activity and removes its task. Which button was
 * pressed is ignored.
 */
package app.nightmode.ui.listeners;

import android.app.Activity;
import android.content.DialogInterface;

import com.ralrotia.app.nightmode.ui.MainActivity;

import org.jetbrains.annotations.NotNull;

public final class ExitAppClickListener implements DialogInterface.OnClickListener {

    @NotNull
    public final MainActivity activity;

    public ExitAppClickListener(@NotNull MainActivity currentActivity) {
        super();
        this.activity = currentActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final Activity activity = this.activity;

        // Unlike a plain finish, this also removes the task from the recent-tasks list.
        activity.finishAndRemoveTask();

    }

}
