/*
 * Frame layout that hosts a FastScrollController, drawing it above its children and forwarding
 * touches and size changes to it. Wallpaper text colour, shadow colour and the dark-wallpaper flag
 * are read from theme attributes at construction and exposed through getters. setEnabled only
 * toggles touch forwarding: while it is off, interception returns false and touches fall to the
 * default FrameLayout handling.
 */
package dralalio.launcher.scrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import dralalio.launcher.R;
import dralalio.launcher.util.ThemeUtils;

public class ScrollbarView extends FrameLayout {
    private FastScrollController scrollbar;

    private int textColorOnWallpaper;
    private int textShadowColorOnWallpaper;
    private boolean onWallpaperDark;

    private boolean touchEnabled;

    public ScrollbarView(final Context context) {
        super(context);
        touchEnabled = true;
        loadThemeColors(context);
    }

    public ScrollbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchEnabled = true;
        loadThemeColors(context);
    }

    public ScrollbarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchEnabled = true;
        loadThemeColors(context);
    }

    private void loadThemeColors(final Context context) {
        // ViewGroups skip draw by default, which would stop the overridden draw, and so the
        // controller, from running.
        setWillNotDraw(false);
        textColorOnWallpaper = ThemeUtils.resolveColor(context, R.attr.onWallpaperColor);
        textShadowColorOnWallpaper = ThemeUtils.resolveColor(context, R.attr.shadowColorOnWallpaper);
        onWallpaperDark = ThemeUtils.resolveBoolean(context, R.attr.isOnWallpaperDark);
    }

    public int getTextColorOnWallpaper() {
        return textColorOnWallpaper;
    }

    public int getTextShadowColorOnWallpaper() {
        return textShadowColorOnWallpaper;
    }

    public boolean isOnWallpaperDark() {
        return onWallpaperDark;
    }

    public void setScrollbar(final FastScrollController scrollbar) {
        this.scrollbar = scrollbar;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Stores the flag without calling super, so only the scrollbar's touch handling is
        // switched on or off.
        touchEnabled = enabled;
    }

    @Override
    public void draw(final Canvas canvas) {
        super.draw(canvas);
        // Drawing after super puts the scrollbar on top of the child views.
        if (scrollbar != null) scrollbar.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // A touch the controller consumes triggers a redraw so the handle follows the finger.
        if (touchEnabled && scrollbar != null && scrollbar.onTouchEvent(event)) {
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Intercepting when x is over the handle or near the end takes the gesture away from the
        // children before they see it.
        if (touchEnabled && scrollbar != null) {
            final float x = ev.getX();
            // Both checks always run.
            final boolean overHandle = scrollbar.isOverHandle(x);
            final boolean overTrack = scrollbar.isNearEnd(x);
            return overHandle
                    || overTrack
                    || super.onInterceptTouchEvent(ev);
        }

        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (scrollbar != null) {
            // The controller gets the new size only when one is attached; one set later receives
            // no earlier size.
            scrollbar.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
