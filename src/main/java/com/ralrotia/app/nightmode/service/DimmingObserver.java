package com.ralrotia.app.nightmode.service;

import androidx.lifecycle.Observer;

import org.jetbrains.annotations.NotNull;

/**
 * Applies each stored dimming value to the overlay's brightness, as a fraction of the seek bar's 100.
 */
public final class DimmingObserver implements Observer<Integer> {

    @NotNull
    public final OverlayService service;

    public DimmingObserver(@NotNull OverlayService currentService) {
        super();
        this.service = currentService;
    }

    @Override
    public final void onChanged(Integer value) {
        OverlayService.overlayView.setBrightness(value / 100F);
    }

}
