/*
 * Dialog button handler that opens the system screen where the user can allow an app to draw over
 * other apps.
 */
package app.nightmode.ui.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.ralrotia.app.nightmode.ui.MainActivity;

import org.jetbrains.annotations.NotNull;

public final class OverlayPermissionClickListener implements DialogInterface.OnClickListener {

    @NotNull
    public final MainActivity activity;

    public OverlayPermissionClickListener(@NotNull MainActivity currentActivity) {
        super();
        this.activity = currentActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Activity activity = this.activity;

        Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // A package: URI opens the settings screen on that single app's entry instead of the list
        // of all apps.
        Uri permissionUri = Uri.parse("package:com.example.app.nightmode");
        permissionIntent.setData(permissionUri);
        // The activity launches the intent itself. Which dialog button was pressed is ignored.
        activity.startActivity(permissionIntent);

    }

}
