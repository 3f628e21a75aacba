package com.ralrotia.app.nightmode.service;

import android.content.DialogInterface;

import org.jetbrains.annotations.NotNull;

/**
 * Hides the adjust dialog 5000 ms after it is shown, as releasing a seek bar does.
 */
public final class OverlayShowListener implements DialogInterface.OnShowListener {

    @NotNull
    public final OverlayService service;

    public OverlayShowListener(@NotNull OverlayService currentService) {
        super();
        this.service = currentService;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        service.getHandler().postDelayed(service.getHideRunnable(), 5000);
    }

}
