package dralalio.launcher.imported;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout that follows a vertical drag of its scrolling content past its ends with an
 * elastic (damped) offset and slight shrink. Released beyond the dismiss distance, it tells its
 * callbacks the content was dragged away; otherwise it springs back.
 */
public class ElasticDragDismissFrameLayout extends FrameLayout {

    /** Hooks for drag progress and dismissal. */
    public static class DismissCallback {
        /** elasticOffset is the damped fraction of the dismiss distance (0..1+), signed by direction. */
        public void onDrag(float elasticOffset, float elasticOffsetPixels, float rawOffset, float rawOffsetPixels) {
        }

        public void onDragDismissed() {
        }
    }

    /** Finishes the activity when its content is dragged away. */
    public static class ActivityDismissCallback extends DismissCallback {
        private final Activity activity;

        public ActivityDismissCallback(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onDragDismissed() {
            activity.finishAfterTransition();
        }
    }

    private static final float DRAG_ELASTICITY = 0.5f;
    private static final float DRAG_DISMISS_SCALE = 0.95f;

    private final float dragDismissDistance;
    private float totalDrag;
    private boolean draggingDown;
    private boolean draggingUp;
    private boolean dismissed;
    private final List<DismissCallback> callbacks = new ArrayList<>();

    public ElasticDragDismissFrameLayout(Context context) {
        this(context, null);
    }

    public ElasticDragDismissFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ElasticDragDismissFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragDismissDistance = 112 * getResources().getDisplayMetrics().density;
    }

    /** Adds the callback once; adding it again has no effect. */
    public void addDismissCallback(DismissCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /** A dismissed layout ignores drags; clearing the state puts the content back at rest. */
    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
        if (!dismissed) {
            reset();
            setTranslationY(0f);
            setScaleX(1f);
            setScaleY(1f);
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return !dismissed && (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // While dragged out, scrolling back toward rest moves the layout first.
        if ((draggingDown && dy > 0) || (draggingUp && dy < 0)) {
            dragScale(dy);
            consumed[1] = dy;
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        dragScale(dyUnconsumed);
    }

    @Override
    public void onStopNestedScroll(View child) {
        if (dismissed) {
            return;
        }
        if (Math.abs(totalDrag) >= dragDismissDistance) {
            dismissed = true;
            for (DismissCallback callback : new ArrayList<>(callbacks)) {
                callback.onDragDismissed();
            }
        } else {
            animate().translationY(0f).scaleX(1f).scaleY(1f).setDuration(200L).start();
            reset();
        }
    }

    private void reset() {
        totalDrag = 0f;
        draggingDown = false;
        draggingUp = false;
    }

    private void dragScale(int scroll) {
        if (scroll == 0 || dismissed) return;
        totalDrag += scroll;

        // Content pulled down past its top gives negative scroll; pulled up past its end, positive.
        if (scroll < 0 && !draggingUp && !draggingDown) {
            draggingDown = true;
            setPivotY(getHeight());
        } else if (scroll > 0 && !draggingDown && !draggingUp) {
            draggingUp = true;
            setPivotY(0f);
        }

        // Logarithmic damping: the further the drag, the less the content follows.
        float dragFraction = (float) Math.log10(1 + Math.abs(totalDrag) / dragDismissDistance);
        float dragTo = dragFraction * dragDismissDistance * DRAG_ELASTICITY;
        if (draggingUp) {
            dragTo = -dragTo;
        }
        setTranslationY(dragTo);
        float scale = 1 - (1 - DRAG_DISMISS_SCALE) * dragFraction;
        setScaleX(scale);
        setScaleY(scale);

        // Back at (or past) the start: the drag is over.
        if ((draggingDown && totalDrag >= 0) || (draggingUp && totalDrag <= 0)) {
            reset();
            dragTo = 0f;
            dragFraction = 0f;
            setTranslationY(0f);
            setScaleX(1f);
            setScaleY(1f);
        }
        for (DismissCallback callback : callbacks) {
            callback.onDrag(dragFraction, dragTo, Math.min(1f, Math.abs(totalDrag) / dragDismissDistance), totalDrag);
        }
    }
}
