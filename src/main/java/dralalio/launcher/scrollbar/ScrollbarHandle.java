/*
 * Round floating badge that shows the section currently under the scrollbar drag: a centred letter
 * for letter sections, otherwise the icon ScrollManager picks for the section's type. It starts
 * invisible, fades in from transparent when a section is set after none, and hides at once when
 * the section goes back to null. The text size also fixes the icon size, so letters and icons
 * appear at a similar scale.
 */
package dralalio.launcher.scrollbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;

import dralalio.launcher.R;
import dralalio.launcher.util.LauncherUtils;

public class ScrollbarHandle extends View {
    private ScrollManager scrollManager;
    private ScrollManager.Section section;

    private Paint paint;
    private String label;
    private final Rect bounds = new Rect();

    private Drawable icon;

    private float iconSize;
    private float iconX, iconY;

    private final ValueAnimator fadeAnimator = ValueAnimator.ofFloat(0f, 1f);

    public ScrollbarHandle(Context context) {
        super(context);
        initView(context);
    }

    public ScrollbarHandle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ScrollbarHandle(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        initView(context);
    }

    public ScrollbarHandle(Context context, AttributeSet attrs, int defaultStyle, int defaultStyleRes) {
        super(context, attrs, defaultStyle, defaultStyleRes);
        initView(context);
    }

    /**
     * The only constructor that supplies a ScrollManager; with the others, setScrollManager must
     * be called before an icon section can be drawn.
     */
    public ScrollbarHandle(Context context, ScrollManager scrollManager) {
        super(context);
        this.scrollManager = scrollManager;
        initView(context);
    }

    public void setScrollManager(ScrollManager scrollManager) {
        this.scrollManager = scrollManager;
    }

    private void initView(Context context) {
        setBackgroundResource(R.drawable.circle_dark_white);
        setVisibility(INVISIBLE);

        final Resources res = context.getResources();
        final float handleElevation = res.getDimensionPixelSize(R.dimen.scrollbar_handle_elevation);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(res.getDimensionPixelSize(R.dimen.scrollbar_handle_text_size));
        paint.setTextAlign(Paint.Align.LEFT);

        final Paint.FontMetrics metrics = paint.getFontMetrics();
        // Example: with descent minus ascent of 40 px, icons are drawn at 30 px.
        iconSize = 0.75f * (metrics.descent - metrics.ascent);

        fadeAnimator.setDuration(res.getInteger(R.integer.scrollbar_animation_time_press));
        fadeAnimator.addUpdateListener(this::fadeHandle);

        ViewCompat.setElevation(this, handleElevation);
    }

    private void fadeHandle(final ValueAnimator animation) {
        // The animator runs 0 to 1, so alpha goes from fully transparent to opaque over the press
        // animation time.
        setAlpha(animation.getAnimatedFraction());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void setColors(final int backgroundColor, final int textColor) {
        LauncherUtils.tintBackground(backgroundColor, this);
        paint.setColor(textColor);
        invalidate();
    }

    /**
     * Switching between two non-null sections does not restart the fade. invalidate runs even when
     * the section is unchanged, so the badge is redrawn either way.
     */
    public void setCurrentSection(final ScrollManager.Section section) {
        if (this.section != section) {
            if (section == null) {
                setVisibility(INVISIBLE);
            } else if (this.section == null) {
                setVisibility(VISIBLE);
                fadeAnimator.start();
            }
            this.section = section;
        }
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (section == null) return;

        // Type 5 is a letter section.
        if (section.type == 5) {
            label = section.title;

            // The clip bounds give the canvas size; the same Rect is then reused for the text
            // bounds.
            canvas.getClipBounds(bounds);
            int cHeight = bounds.height();
            int cWidth = bounds.width();
            paint.getTextBounds(label, 0, label.length(), bounds);
            // Text bounds are measured from the baseline origin, so bounds.left and bounds.bottom
            // are subtracted to centre the glyph's ink. Example: a 100 px canvas with a 30 px tall
            // glyph whose bottom is 0 puts the baseline at y 65.
            float x = cWidth / 2f - bounds.width() / 2f - bounds.left;
            float y = cHeight / 2f + bounds.height() / 2f - bounds.bottom;
            canvas.drawText(label, x, y, paint);
        } else {
            // Icon sections need the manager to resolve their drawable, so without one nothing is
            // drawn.
            if (scrollManager == null) return;

            icon = section.getIcon(scrollManager, true);
            // The icon is centred, then shifted one pixel left.
            iconX = (getWidth() - iconSize) / 2 - 1;
            iconY = (getHeight() - iconSize) / 2;

            icon.setBounds((int) iconX, (int) iconY, (int) (iconX + iconSize), (int) (iconY + iconSize));
            icon.draw(canvas);
        }
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
