/*
 * When the animation view finishes its current run, this listener limits it to frames 0 through 30
 * and plays it again. It detaches itself first, so the end of the replay does not restart it.
 */
package app.nightmode.ui.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.ralrotia.app.nightmode.ui.MainActivity;

import org.jetbrains.annotations.NotNull;

public final class AnimationEndListener extends AnimatorListenerAdapter {

    @NotNull
    public final MainActivity activity;

    public AnimationEndListener(@NotNull MainActivity currentActivity) {
        super();
        this.activity = currentActivity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        final MainActivity activity = this.activity;

        activity.getBinding().animationView.setMinAndMaxFrame(0, 30);
        // The listener is removed before playAnimation, so the 0 to 30 segment plays once and then
        // stops.
        activity.getBinding().animationView.removeAnimatorListener(this);
        activity.getBinding().animationView.playAnimation();

    }

}
