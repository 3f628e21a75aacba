/*
 * Binds the time-setting layout. It inflates the layout with a LinearLayout root and resolves
 * these views by id once: the tabs, the view switcher that holds the start and end time pickers,
 * the error text, and the Done and Cancel buttons. Through inflate, a caller can pass a parent
 * that supplies layout parameters and choose whether the root is added to that parent.
 */
package app.nightmode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import com.google.android.material.tabs.TabLayout;
import com.ralrotia.app.nightmode.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * View binding of R.layout.activity_time_setting.
 */
public final class ActivityTimeSettingBinding {

    @NotNull
    private final LinearLayout rootView;
    @NotNull
    public final TabLayout tabLayout;
    @NotNull
    public final ViewSwitcher timeViewSwitcher;
    @NotNull
    public final TimePicker startTimePicker;
    @NotNull
    public final TimePicker endTimePicker;
    @NotNull
    public final TextView errorTextView;
    @NotNull
    public final Button doneButton;
    @NotNull
    public final Button cancelButton;

    /**
     * Every view is looked up from the inflated root in a single pass, so later code uses the
     * fields directly.
     */
    private ActivityTimeSettingBinding(@NotNull LinearLayout rootView) {
        this.rootView = rootView;
        this.tabLayout = rootView.findViewById(R.id.tab_layout);
        this.timeViewSwitcher = rootView.findViewById(R.id.time_view_switcher);
        this.startTimePicker = rootView.findViewById(R.id.start_time_picker);
        this.endTimePicker = rootView.findViewById(R.id.end_time_picker);
        this.errorTextView = rootView.findViewById(R.id.error_text_view);
        this.doneButton = rootView.findViewById(R.id.done_button);
        this.cancelButton = rootView.findViewById(R.id.cancel_button);
    }

    @NotNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NotNull
    public static ActivityTimeSettingBinding inflate(@NotNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is fixed at false, so the parent only supplies layout parameters. The root
        // is added explicitly below when attachToParent is true; otherwise the caller is left to
        // add it.
        View root = inflater.inflate(R.layout.activity_time_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The cast requires the layout's root to be a LinearLayout.
        return new ActivityTimeSettingBinding((LinearLayout) root);
    }

}
