/*
 * Draws a vertical section index of text labels and icons along one edge of a list and turns
 * touches on it into list scrolls. setSections and onSizeChanged feed recomputeTrack, which takes
 * the track length and rest position from screen metrics; updateLayout then turns thumbTop into
 * trackRect and the per-section height that draw reads. While dragging, each move updates the
 * bulge width, slides the track toward the finger, picks the section under it and dispatches a
 * selection, rate-limited to one per 64 ms by a handler loop over scrollState. Labels near the
 * finger bulge inward on a bell curve, and a separate handle view follows the touch. endDrag
 * reverses the press animation, clears the selection and reattaches the item animator that a drag
 * detaches.
 */
package dralalio.launcher.scrollbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.HeightUtil;
import dralalio.launcher.util.LauncherUtils;
import dralalio.launcher.util.SwitchCaseException;

import java.util.Collections;
import java.util.List;

import unnamed.ConfigListener;
import unnamed.LauncherNavigator;

/**
 * Holds all touch, animation and geometry state for one scrollbar view; the track has no width
 * until onSizeChanged runs and stays empty until setSections gives it sections.
 */
public class FastScrollController implements ConfigListener {

    private final Resources resources;
    private final ScrollbarView view;
    private final ScrollbarHandle handle;
    private final ScrollManager scrollManager;
    private final LauncherNavigator navigator;
    private final DefaultItemAnimator defaultItemAnimator;

    private final float trackWidth;
    private final float halfTrackWidth;
    /**
     * Start and end margins only serve the edge tests in isNearStart and isNearEnd.
     */
    private final float marginStart;
    private final float marginEndCombined;

    private final float textSize;
    private final Paint textPaint;
    private final float iconSize;
    private Drawable defaultIcon;
    private Drawable settingsIcon;

    private final float handleMargin;
    private final float handleDiameter;
    private final float handleRadius;

    private boolean showSettings;
    private boolean settingsAsGear;

    private AppComponents launcher;
    private List<SectionIndex.IndexSection> sections;
    private RecyclerView recyclerView;

    /**
     * Current track bounds in view coordinates: the top follows thumbTop and the height is
     * handleLength.
     */
    private RectF trackRect;
    private int viewWidth;
    private int handleLength;
    /**
     * Top the track returns to when no drag pulls it toward the finger.
     */
    private int thumbRest;

    /**
     * Limits for the track's top and bottom while a drag moves it.
     */
    private int minY;
    private int maxY;

    private boolean dragging = false;

    /**
     * Progress of pressAnimator from 0 to 1; it scales both the bulge and how far the track
     * follows the finger.
     */
    private float pressFraction;
    private int thumbTop;
    private float touchX;
    private float touchY;

    private float pressedOffset;
    /**
     * Largest inward push in pixels for the label under the finger; shiftRatio is that push as a
     * fraction of the view width and sets how wide the bell curve spreads.
     */
    private float bubbleShift;
    private float shiftRatio;
    private boolean atEdge;

    private float labelX;
    private float labelY;
    private float textBaseline;

    private float sectionHeight;
    private float sectionFraction;

    /**
     * -1 means no section is selected, so the first move of a drag always counts as a change.
     */
    private int activeIndex = -1;
    private SectionIndex.IndexSection activeSection;
    private int scrollOffset;

    private int sectionCount;
    private boolean pressed = false;
    /**
     * Nullable so that the first updateVisibility call always starts or reverses the text
     * animation.
     */
    private Boolean lastVisible;
    private boolean forcedVisible = false;

    private ScrollManager.Section currentSection;
    private String sectionLabel;
    private float trackLeft;
    private Drawable iconDrawable;
    /**
     * Progress of textAnimator; 1 while labels are fully shown.
     */
    private float textScale = 1f;

    private final ValueAnimator pressAnimator;
    private final ValueAnimator textAnimator;

    private final Handler handler = new Handler();
    // -1: idle, 1: a section selection is pending its delay, 0: another selection arrived meanwhile
    private int scrollState = -1;

    public FastScrollController(AppComponents launcher, ScrollbarView view, ScrollbarHandle handle, RecyclerView recyclerView, DefaultItemAnimator itemAnimator) {
        this.launcher = launcher;
        this.handle = handle;
        this.recyclerView = recyclerView;
        this.defaultItemAnimator = itemAnimator;
        this.view = view;

        Context context = launcher.context;

        showSettings = launcher.remoteConfig.getBoolean("show_settings_in_alphabet");
        // The gear form needs both the remote flag and a settings-opened pref that is still false.
        settingsAsGear = !launcher.prefs.getBoolean("dralalio.launcher.key.SETTINGS_OPENED", false) && launcher.remoteConfig.getBoolean("show_settings_as_gear_in_alphabet");

        trackRect = new RectF();

        resources = context.getResources();

        sections = Collections.emptyList();

        scrollManager = launcher.scrollbar;
        navigator = launcher.navigator;

        trackWidth = resources.getDimension(R.dimen.scrollbar_width);
        halfTrackWidth = trackWidth / 2;
        marginStart = resources.getDimension(R.dimen.tile_horizontalMargin);
        marginEndCombined = resources.getDimension(R.dimen.tile_horizontalMargin_end_combined);
        pressedOffset = resources.getDimension(R.dimen.scrollbar_pressed_offset);

        boolean onWallpaperDark = view.isOnWallpaperDark();

        defaultIcon = context.getDrawable(onWallpaperDark ? R.drawable.round_star_border_small : R.drawable.round_star_border_small_shadow);

        if (onWallpaperDark) {
            defaultIcon = LauncherUtils.tint(defaultIcon, view.getTextColorOnWallpaper());
        }

        settingsIcon = getSettingsIcon();

        textSize = resources.getDimensionPixelSize(R.dimen.primary_text_size);

        textPaint = new Paint();
        textPaint.setColor(view.getTextColorOnWallpaper());
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setShadowLayer(resources.getInteger(R.integer.shadow_radius), 0,
                resources.getInteger(R.integer.shadow_dy), view.getTextShadowColorOnWallpaper());

        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // One text line's height at full size; each icon is drawn as a square of this side.
        iconSize = metrics.descent - metrics.ascent;

        handleMargin = resources.getDimension(R.dimen.scrollbar_handle_margin);
        handleDiameter = resources.getDimension(R.dimen.scrollbar_handle_diameter);
        handleRadius = handleDiameter / 2;

        // Press progress: its listeners set pressed, which draw and getBubbleShift read, and
        // reversing it on release plays pressFraction back to 0.
        pressAnimator = ValueAnimator.ofFloat(0f, 1f);
        pressAnimator.setDuration(resources.getInteger(R.integer.scrollbar_animation_time_press));
        pressAnimator.addUpdateListener(animation -> onPressAnimationUpdate(view, animation));
        pressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                pressed = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                pressed = false;
                view.invalidate();
            }
        });

        // Fades labels in and out by text size: it runs forward when the index becomes visible and
        // reversed when it hides.
        textAnimator = ValueAnimator.ofFloat(0f, 1f);
        textAnimator.setDuration(resources.getInteger(R.integer.scrollbar_animation_time_press));
        textAnimator.addUpdateListener(animation -> onTextAnimationUpdate(view, animation));
        textAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {

            }
        });
    }

    private void onPressAnimationUpdate(ScrollbarView view, ValueAnimator animation) {
        // Each frame re-runs updateThumbPosition without its own invalidate, so the track moves
        // with press progress and one redraw follows.
        pressFraction = pressAnimator.getAnimatedFraction();
        updateThumbPosition(false);
        view.invalidate();
    }

    private void onTextAnimationUpdate(ScrollbarView view, ValueAnimator animation) {
        textScale = textAnimator.getAnimatedFraction();
        // A scale of 0 is clamped to 0.01 so the paint's text size stays above zero at the ends of
        // the animation.
        textPaint.setTextSize(textSize * (textScale == 0f ? 0.01f : textScale));
        view.invalidate();
    }

    /**
     * Picks one of four drawables by gear flag and wallpaper darkness; only the dark-wallpaper
     * variant is tinted.
     */
    public Drawable getSettingsIcon() {
        boolean onWallpaperDark = view.isOnWallpaperDark();

        Context context = launcher.context;
        Drawable drawable = context.getDrawable(settingsAsGear ? (onWallpaperDark ? R.drawable.settings_gear : R.drawable.ic_settings_gear_shadow) : (onWallpaperDark ? R.drawable.settings_small : R.drawable.settings_small_shadow));

        return onWallpaperDark ? LauncherUtils.tint(drawable, view.getTextColorOnWallpaper()) : drawable;
    }

    /**
     * The index is visible while dragging or forced, and only when there are sections. It acts
     * only on a change: becoming visible while the text animation is still reversing turns it back
     * toward 1 rather than restarting from 0.
     */
    public void updateVisibility() {
        boolean newVisible = (dragging || forcedVisible) && !sections.isEmpty();

        if (lastVisible == null || lastVisible != newVisible) {
            lastVisible = newVisible;

            if (lastVisible) {
                if (textAnimator.isRunning()) {
                    textAnimator.reverse();
                } else {
                    textAnimator.start();
                }
            } else {
                textAnimator.reverse();
            }
        }
    }

    public void setShowSettings(boolean showSettings) {
        if (this.showSettings != showSettings) {
            this.showSettings = showSettings;
            view.invalidate();
        }
    }

    public void setSettingsAsGear(boolean settingsAsGear) {
        if (this.settingsAsGear != settingsAsGear) {
            this.settingsAsGear = settingsAsGear;
            this.settingsIcon = getSettingsIcon();
            view.invalidate();
        }
    }

    /**
     * The track is recomputed before visibility so an empty list hides the index with geometry
     * already in step.
     */
    public void setSections(List<SectionIndex.IndexSection> sections) {
        this.sections = sections;

        recomputeTrack();
        updateVisibility();
    }

    public void setForcedVisible(boolean forcedVisible) {
        if (this.forcedVisible != forcedVisible) {
            this.forcedVisible = forcedVisible;
            updateVisibility();
            view.invalidate();
        }
    }

    /**
     * Places the track at the end edge, or the start in RTL; with viewWidth 1080 and trackWidth 48
     * it spans x 1032 to 1080. With 26 sections and handleLength 1300 each section is 50 tall. An
     * empty list keeps the previous geometry.
     */
    private void updateLayout(boolean notify) {
        if (sections.size() != 0) {
            trackRect = new RectF(
                    LauncherUtils.isRtl ? 0 : viewWidth - trackWidth,
                    thumbTop,
                    LauncherUtils.isRtl ? trackWidth : viewWidth,
                    thumbTop + handleLength);

            sectionHeight = trackRect.height() / sections.size();
            // Leaves equal space above and below one text line inside each section. The line is
            // iconSize, measured at full text size, as the paint shrinks while the labels hide.
            textBaseline = (sectionHeight - iconSize) / 2;

            trackLeft = trackRect.left;
        }

        if (notify) {
            view.invalidate();
        }
    }

    /**
     * Skips drawing when the index is neither shown nor animating.
     */
    public void draw(Canvas canvas) {
        if (!dragging && !forcedVisible && !pressed && !textAnimator.isRunning()) {
            return;
        }

        sectionCount = sections.size();

        if (sectionCount == 0) {
            return;
        }

        for (int position = 0; position < sectionCount; position++) {
            // The touch term below is the finger's offset into the track plus half a section, as a
            // fraction of track height; with 26 sections of 50, a touch 25 below the top gives
            // 50/1300, the same as position 0's 1/26, so that section gets the full bulge.
            sectionFraction = (float) (position + 1) / sectionCount;
            currentSection = sections.get(position).getSection();

            // Type 5 sections draw their title centred in the track width; other types draw an
            // icon only while settings are shown, a drag runs or the press animation is not at 0.
            if (currentSection.type == 5) {
                sectionLabel = currentSection.title;
                labelX = trackLeft + (trackWidth - textPaint.measureText(sectionLabel)) / 2 - getBubbleShift(sectionFraction - (touchY - trackRect.top + (float)(sectionHeight / 2)) / trackRect.height()) * bubbleShift;
                // ascent is negative, so subtracting it places the text's top textBaseline below
                // the section's top.
                labelY = trackRect.top + sectionHeight * position + textBaseline - textPaint.ascent();

                canvas.drawText(sectionLabel, labelX, labelY, textPaint);
            } else if (showSettings || dragging || pressFraction != 0) {
                iconDrawable = sections.get(position).getSection().type == 8 ? settingsIcon : defaultIcon;

                labelX = trackLeft + (trackRect.width() - iconSize) / 2 - getBubbleShift(sectionFraction - (touchY - trackRect.top + (float)(sectionHeight / 2)) / trackRect.height()) * bubbleShift;
                // Drawable bounds take a top-left corner, so the icon top is set directly with no
                // ascent term.
                labelY = trackRect.top + sectionHeight * position + textBaseline;

                if (textScale != 1f || !showSettings && pressed) {
                    // Shrink the icon around its center while an animation is running
                    float inset = iconSize * (1 - (textScale != 1f ? textScale : pressFraction)) * 0.5f;
                    iconDrawable.setBounds(
                            (int) (labelX + inset), (int) (labelY + inset),
                            (int) (labelX + iconSize - inset), (int) (labelY + iconSize - inset));
                } else {
                    iconDrawable.setBounds(
                            (int) labelX, (int) labelY,
                            (int) (labelX + iconSize), (int) (labelY + iconSize));
                }

                iconDrawable.draw(canvas);
            }
        }
    }

    // Bell-shaped falloff: sections near the touch point are pushed out the most
    private float getBubbleShift(float sectionShift) {
        // Returns 2 to the power -4·d²/shiftRatio, so with ratio 0.2 a distance of 0 gives 1 and
        // 0.2 gives about 0.57. labelX subtracts the result, so a positive value moves labels left
        // in LTR and the negated one moves them right in RTL, away from the edge each time; during
        // the press animation it is scaled by pressFraction.
        if (shiftRatio == 0f || !pressed && !dragging) {
            return 0f;
        } else {
            float result = (float) Math.pow(2, -4f * sectionShift * sectionShift * (1f / shiftRatio));

            if (LauncherUtils.isRtl) {
                return (pressed ? -result * pressFraction : -result);
            } else {
                return (pressed ? result * pressFraction : result);
            }
        }
    }

    /**
     * A touch that began near the opposite edge limits the push to pressedOffset. Otherwise the
     * push is the finger's distance to the track's side plus pressedOffset, capped by the width
     * left after half the track and the handle with its two margins, and never negative. Example:
     * width 1080, LTR touchX 900, pressedOffset 40 gives 220 and shiftRatio about 0.204.
     */
    private void updateShift() {
        float bubbleExtent;
        float maxBubbleShift;

        if (atEdge) {
            bubbleExtent = pressedOffset;
            maxBubbleShift = pressedOffset;
        } else {
            bubbleExtent = viewWidth - halfTrackWidth - handleMargin - handleDiameter - handleMargin;
            maxBubbleShift = (LauncherUtils.isRtl ? touchX :  viewWidth - touchX) + pressedOffset;
        }

        bubbleShift = Math.max(Math.min(maxBubbleShift, bubbleExtent), 0f);
        shiftRatio = bubbleShift / viewWidth;
    }

    /**
     * Returns true only for a down or move handled during a drag; a down with no sections returns
     * false so the gesture is left to others.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (sections.size() == 0) {
                    return false;
                }

                // Marks a touch that began at the edge opposite the track, which updateShift then
                // treats with the small fixed push.
                atEdge = LauncherUtils.isRtl ? isNearEnd(event.getX()) : isNearStart(event.getX());

                dragging = true;

                updateVisibility();
                // The item animator stays detached for the drag and is reattached by
                // restoreItemAnimator after endDrag.
                recyclerView.setItemAnimator(null);

                scrollManager.setDragging(this, true);

                touchY = event.getY();

                // If a release's reversal is still running, reversing again turns it back toward 1
                // instead of restarting from 0.
                if (!pressAnimator.isRunning()) {
                    pressAnimator.start();
                } else {
                    pressAnimator.reverse();
                }

                // falls through
            case MotionEvent.ACTION_MOVE:
                if (sections.size() == 0) {
                    return false;
                }

                touchX = event.getX();
                touchY = event.getY();

                if (dragging) {
                    updateShift();
                    updateThumbPosition(true);

                    // Only a change of section counts. When idle the section is dispatched at once
                    // and marked pending; when pending it is marked 0 so the next tick dispatches
                    // the latest one. Three changes within 64 ms give one immediate dispatch and
                    // one more, for the last, at the tick.
                    int newActiveIndex = sectionIndexAt(event.getY());

                    if (activeIndex != newActiveIndex) {
                        activeIndex = newActiveIndex;
                        setActiveSection(sections.get(activeIndex));

                        if (scrollState == -1) {
                            scrollState = 1;
                            dispatchSectionSelect();
                        } else if (scrollState == 1) {
                            scrollState = 0;
                        }
                    }

                    // The handle follows the finger on every move, even when the section is
                    // unchanged.
                    updateHandlePosition();

                    return true;
                } else {
                    updateHandlePosition();
                }

                return false;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Both release and cancel end the drag with animation and leave the event
                // unconsumed.
                endDrag(true);
                return false;

            default:
                return false;
        }
    }

    /**
     * A null section returns to idle without scheduling a tick. Otherwise the navigator is moved
     * to the scrollbar's screen type if it differs, then a type 2 header shows section 0 or, if
     * that returns false, opens all apps; any other header type throws. Non-header sections scroll
     * the list and notify both listeners.
     */
    private void dispatchSectionSelect() {
        if (activeSection == null) {
            scrollState = -1;
            return;
        }

        if (dragging) {
            if (scrollManager.getCurrentScreenType() != navigator.getMode()) {
                navigator.showSection(scrollManager.getCurrentScreenType());
            }

            if (activeSection.isHeader()) {
                switch (activeSection.getSection().type) {
                    case 2: {
                        if (!navigator.showSection(0)) {
                            scrollManager.openAllApps();
                        }

                        break;
                    }

                    default: {
                        throw new SwitchCaseException(activeSection.getSection().type);
                    }
                }
            } else {
                scrollToSection(activeSection);
                scrollManager.notifySectionChanged(activeSection.getSection());
                navigator.onSectionSelected();
            }
        }

        // The tick is scheduled even when the drag has ended, so the loop always reaches idle
        // through onSelectionTick.
        handler.postDelayed(() -> onSelectionTick(), 64);
    }

    /**
     * State 0 means a newer section arrived during the delay; it is dispatched and the state goes
     * back to pending, otherwise it returns to idle.
     */
    private void onSelectionTick() {
        if (scrollState == 0) {
            scrollState = 1;
            dispatchSectionSelect();
        } else {
            scrollState = -1;
        }
    }

    /**
     * Puts the handle beside the track's centre, pushed inward by bubbleShift plus a margin; in
     * LTR the diameter is subtracted so its far edge keeps that margin. Vertically it adds the top
     * inset and subtracts the radius, so the handle's centre sits at the finger's height shifted
     * by that inset.
     */
    private void updateHandlePosition() {
        handle.setX(LauncherUtils.isRtl ? trackLeft + (float)(trackRect.width() / 2) + bubbleShift + handleMargin : trackLeft + (float)(trackRect.width() / 2) - bubbleShift - handleMargin - handleDiameter);
        handle.setY(touchY + launcher.screenMetrics.getTopInset() - handleRadius);
        handle.invalidate();
    }

    private void setActiveSection(SectionIndex.IndexSection activeSection) {
        this.activeSection = activeSection;
        handle.setCurrentSection(activeSection == null ? null : activeSection.getSection());
    }

    /**
     * Lands the section's item at scrollOffset, the top padding from onHeightChanged; a layout
     * manager that is not a LinearLayoutManager makes the cast throw.
     */
    public void scrollToSection(SectionIndex.IndexSection section) {
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(section.getIndex(), scrollOffset);
    }

    public void scrollToPosition(int position) {
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, scrollOffset);
    }

    public void relayout() {
        recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, 0);
    }

    public void cancelScroll() {
        recyclerView.stopScroll();
    }

    /**
     * Does nothing unless a drag is active. With animate the reversed press animation draws the
     * track back to rest through updateThumbPosition; without it the bulge and track snap back at
     * once.
     */
    public void endDrag(boolean animate) {
        if (dragging) {
            scrollState = -1;

            if (animate) {
                pressAnimator.reverse();
            } else {
                bubbleShift = 0;
                shiftRatio = 0;
                thumbTop = thumbRest;
                updateLayout(true);
            }

            scrollManager.setDragging(this, false);

            activeIndex = -1;
            setActiveSection(null);
            dragging = false;

            updateVisibility();

            // Posted to a later pass, and restoreItemAnimator checks dragging again, so a drag
            // that starts before it runs keeps the item animator detached.
            new Handler().post(this::restoreItemAnimator);
        }
    }

    private void restoreItemAnimator() {
        if (!dragging) {
            recyclerView.setItemAnimator(defaultItemAnimator);
        }
    }

    /**
     * The new width feeds the track's placement, the edge tests and the bulge limits.
     */
    void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        recomputeTrack();
    }

    /**
     * The track length comes from screen metrics for the section count, and its rest top from
     * getDialogTop between minY and maxY. During a drag thumbTop is left alone so the track does
     * not jump under the finger.
     */
    private void recomputeTrack() {
        if (sections.size() != 0) {
            HeightUtil screenMetrics = launcher.screenMetrics;

            minY = screenMetrics.getMinY();
            maxY = screenMetrics.getMaxY();

            handleLength = screenMetrics.getScrollbarSectionHeight(sections.size());
            thumbRest = screenMetrics.getDialogTop(minY, maxY, handleLength);

            if (!dragging) {
                thumbTop = thumbRest;
            }

            updateLayout(true);
        } else {
            view.invalidate();
        }
    }

    public boolean isNearEnd(float x) {
        return x >= viewWidth - marginEndCombined;
    }

    public boolean isNearStart(float x) {
        return x <= marginStart;
    }

    /** The handle runs along the track, at the end edge (the start edge in RTL). */
    public boolean isOverHandle(float x) {
        return LauncherUtils.isRtl ? x <= trackWidth : x >= viewWidth - trackWidth;
    }

    /**
     * Touches above the track clamp to the first section and below it to the last. With top 200,
     * height 1300 and 26 sections, y 725 gives 525/50 = 10.5, so index 10.
     */
    private int sectionIndexAt(float y) {
        int size = sections.size();

        if (size == 0) {
            return -1;
        } else if (y < trackRect.top) {
            return 0;
        } else if (y >= (trackRect.top + trackRect.height())) {
            return size - 1;
        } else {{
            float sectionHeight = trackRect.height() / size;
            return (int)((y - trackRect.top) / sectionHeight);
        }}
    }

    /**
     * While dragging, the track moves only when the finger leaves it: its top heads toward the
     * finger but stays at or below minY, or its bottom toward the finger but at or above maxY,
     * each from thumbRest by pressFraction. Example: rest 300, touch 250, minY 200, fraction 0.5
     * gives top 275. Without a drag, each frame draws the top toward thumbRest as the reversed
     * animation takes pressFraction to 0.
     */
    private void updateThumbPosition(boolean notify) {
        if (dragging) {
            if (touchY < thumbTop) {
                float extent = Math.max(minY, touchY);
                thumbTop = (int) LauncherUtils.lerp(thumbRest, extent, pressFraction);

                updateLayout(notify);
            } else if (touchY > thumbTop + handleLength) {
                float extent = Math.min(maxY, touchY) - handleLength;
                thumbTop = (int) LauncherUtils.lerp(thumbRest, extent, pressFraction);

                updateLayout(notify);
            }
        } else {
            thumbTop = (int) LauncherUtils.lerp(thumbRest, thumbTop, pressFraction);
            updateLayout(notify);
        }
    }

    public void setHandleColors(int color, int touchColor) {
        handle.setColors(color, touchColor);
    }

    /**
     * The top padding becomes the scroll offset for section jumps, and the track is rebuilt for
     * the new screen metrics.
     */
    @Override
    public void onHeightChanged(HeightUtil screenMetrics) {
        scrollOffset = screenMetrics.getTopPadding();
        recomputeTrack();
    }
}
