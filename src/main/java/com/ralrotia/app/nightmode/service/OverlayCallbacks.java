package com.ralrotia.app.nightmode.service;

/**
 * Runnables the OverlayService posts on its handler.
 */
public final class OverlayCallbacks {

    /**
     * Hides the adjust dialog; ButtonClickReceiver shows it again.
     */
    public static final Runnable hide = () -> OverlayService.dialog.hide();

    private OverlayCallbacks() {
    }

}
