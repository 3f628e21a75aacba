/*
 * Full-screen tint view. Each draw fills the canvas with the filter colour at an alpha taken from
 * intensity, then with black at an alpha taken from brightness, so a higher brightness darkens
 * more. Both levels are stored as 0 to 255 alphas, while callers use fractions between 0 and 1.
 */
package app.nightmode.ui.listeners;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * A [View] that displays a coloured overlay on top of the screen
 */
public final class FilterOverlayView extends View {

    /**
     * Packed colour whose red, green and blue parts are drawn. Its own alpha is replaced by
     * intensity.
     */
    public int filterColor;
    public int brightness = 40;
    public int intensity = 40;


    public FilterOverlayView(Context context) {
        // The mask 6 includes the value 4, so the default style 0 is used.
        this(context, null, 0, 6);
    }


    // Attributes are never passed on; bit 4 of defaultsMask selects the default style 0
    public FilterOverlayView(Context context, AttributeSet attrs, int defStyleAttr, int defaultsMask) {
        super(context, null, (defaultsMask & 4) != 0 ? 0 : defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
    }


    public final float getBrightness() {
        // Turns the stored alpha back into a fraction. The default 40 reads as about 0.157.
        return brightness / 255F;
    }


    public final int getFilterColor() {
        return filterColor;
    }


    public final float getFilterIntensity() {
        return intensity / 255F;
    }


    @Override
    public void onDraw(@NotNull Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        // Display filter color and intensity
        canvas.drawARGB(intensity,
                                  Color.red(filterColor),
                                  Color.green(filterColor),
                                  Color.blue(filterColor)
        );

        canvas.save();
        // Display black overlay and change intensity based on brightness
        canvas.drawARGB(brightness, 0, 0, 0);
        canvas.save();

    }


    public final void setBrightness(float filterBrightness) {
        // The cast truncates: 0.5 gives (int) 127.5 = 127, which reads back as about 0.498. The
        // invalidate call makes the next frame use the new value.
        brightness = (int) (filterBrightness * 255);
        invalidate();
    }


    public final void setFilterColor(int color) {
        filterColor = color;
        invalidate();
    }


    public final void setFilterIntensity(float filterIntensity) {
        intensity = (int) (filterIntensity * 255);
        invalidate();
    }

}
