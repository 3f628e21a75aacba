package com.ralrotia.app.nightmode.service;

/**
 * Runnables the OverlayService posts on its handler.
 */
public final class OverlayCallbacks {

    /**
     * Dismisses the adjust dialog, so that ButtonClickReceiver's next show() runs the show listener.
     */
    public static final Runnable hide = () -> OverlayService.dialog.dismiss();

    private OverlayCallbacks() {
    }

}
