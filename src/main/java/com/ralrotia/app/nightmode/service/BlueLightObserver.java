package com.ralrotia.app.nightmode.service;

import androidx.lifecycle.Observer;

import org.jetbrains.annotations.NotNull;

/**
 * Applies each stored blue-light value to the overlay's filter intensity, as a fraction of the seek bar's 100.
 */
public final class BlueLightObserver implements Observer<Integer> {

    @NotNull
    public final OverlayService service;

    public BlueLightObserver(@NotNull OverlayService currentService) {
        super();
        this.service = currentService;
    }

    @Override
    public final void onChanged(Integer value) {
        OverlayService.overlayView.setFilterIntensity(value / 100F);
    }

}
