/*
 * Observes the stored colour index and sets the overlay's filter colour. It takes the colour
 * resource id at that index in the service's list and resolves it with the service as the context.
 */
package com.ralrotia.app.nightmode.service;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import org.jetbrains.annotations.NotNull;

/**
 * Applies each stored colour index to the overlay, as the colour of temperatureColors[index].
 */
public final class ColorObserver implements Observer<Integer> {

    @NotNull
    public final OverlayService service;

    public ColorObserver(@NotNull OverlayService currentService) {
        super();
        this.service = currentService;
    }

    @Override
    public final void onChanged(Integer index) {
        // The colour is applied to the static overlayView. An index outside the service's colour
        // list throws.
        OverlayService.overlayView.setFilterColor(
                ContextCompat.getColor(service, service.getTemperatureColors().get(index)));
    }

}
