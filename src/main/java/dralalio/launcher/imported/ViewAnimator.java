package dralalio.launcher.imported;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Small fade animator for one view: ViewAnimator.of(view), set duration (then apply()), start
 * delay and listener, then fadeIn() or fadeOut().
 */
public class ViewAnimator {

    private final View view;
    private final ObjectAnimator animator;
    private long pendingDuration = -1;

    private ViewAnimator(View view) {
        this.view = view;
        this.animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
    }

    public static ViewAnimator of(View view) {
        return new ViewAnimator(view);
    }

    /** Staged until apply(). */
    public ViewAnimator setDuration(long duration) {
        pendingDuration = duration;
        return this;
    }

    /** Applies the staged settings to the animation. */
    public ViewAnimator apply() {
        if (pendingDuration >= 0) {
            animator.setDuration(pendingDuration);
            pendingDuration = -1;
        }
        return this;
    }

    public ViewAnimator setStartDelay(long delay) {
        animator.setStartDelay(delay);
        return this;
    }

    public ViewAnimator setListener(Animator.AnimatorListener listener) {
        animator.removeAllListeners();
        if (listener != null) {
            animator.addListener(listener);
        }
        return this;
    }

    /** Alpha 0 to 1; the view stays transparent during the start delay. */
    public void fadeIn() {
        view.setAlpha(0f);
        animator.setFloatValues(0f, 1f);
        animator.start();
    }

    /** From the current alpha to 0. */
    public void fadeOut() {
        animator.setFloatValues(view.getAlpha(), 0f);
        animator.start();
    }
}
