package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.HeightUtil;

/**
 * Watches touches on the home list for a pull down past its top: a pull of PULL_DP while the finger
 * is down opens the notification shade, once per gesture.
 */
public class ScrollController implements View.OnTouchListener {
    private static final String TAG = "ScrollController";
    private static final int PULL_DP = 64;

    private Context context;
    private boolean tracking = true;
    private boolean touching;
    private boolean handled;
    private int pulled;

    public void init(AppComponents components) {
        context = components.context;
    }

    /** While false, pulls are ignored. */
    public void setTracking(Boolean tracking) {
        this.tracking = tracking != null && tracking;
        pulled = 0;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                handled = false;
                pulled = 0;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                pulled = 0;
                break;
        }
        // The list still handles every touch itself.
        return false;
    }

    /**
     * Scroll distance the list could not use; atTop is true past the first item, false past the
     * last.
     */
    public void onOverscroll(int distance, boolean atTop) {
        if (!tracking || !touching || handled) return;
        if (!atTop) {
            pulled = 0;
            return;
        }
        pulled += distance;
        if (pulled >= PULL_DP * HeightUtil.density) {
            handled = true;
            pulled = 0;
            expandNotifications();
        }
    }

    @SuppressLint({"WrongConstant", "PrivateApi"})
    private void expandNotifications() {
        try {
            Object statusBar = context.getSystemService("statusbar");
            statusBar.getClass().getMethod("expandNotificationsPanel").invoke(statusBar);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w(TAG, "cannot open the notification shade", e);
        }
    }
}
