/*
 * Handles a tap on one colour swatch of the picker. It marks that swatch's image view as selected
 * at once, then saves the swatch's colour in a coroutine launched on the picker's own scope.
 */
package app.nightmode.ui.listeners;

import android.view.View;
import android.widget.ImageView;

import com.ralrotia.app.nightmode.ui.ColorPickerPreference;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import org.jetbrains.annotations.NotNull;

public final class ColorPickerClickListener implements View.OnClickListener {

    @NotNull
    public final ColorPickerPreference picker;
    @NotNull
    public final ImageView imageView;
    public final int filterColor;

    public ColorPickerClickListener(
            @NotNull ColorPickerPreference currentPicker,
            @NotNull ImageView currentImageView,
            int currentColor
    ) {
        super();
        this.picker = currentPicker;
        this.imageView = currentImageView;
        this.filterColor = currentColor;
    }

    @Override
    public final void onClick(View view) {
        final ColorPickerPreference picker = this.picker;
        final ImageView imageView = this.imageView;
        final int filterColor = this.filterColor;

        // The selection changes synchronously, before the save starts, so the view shows the tap
        // while the write is still pending.
        picker.selectImageView(imageView);

        // The launch uses no extra context and the default start mode, so the save is scheduled at
        // once and is cancelled along with the picker's scope.
        BuildersKt.launch(picker.coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> ColorPreferenceSaverKt.saveColorPreference(picker, filterColor, continuation));

    }

}
