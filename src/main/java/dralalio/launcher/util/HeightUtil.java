package dralalio.launcher.util;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.view.WindowInsets;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;

import java.util.ArrayList;
import java.util.List;
import timber.log.Timber;

import unnamed.ConfigListener;

public class HeightUtil {

    private final Context context;

    /**
     * The density of the current device.
     */
    public static float density;

    /**
     * The scaledDensity of the current device.
     */
    public static float scaledDensity;

    /**
     * The top padding origin.
     */
    private int topPadding;

    private int minTopPadding;

    /**
     * The top inset as defined by the {@link android.view.WindowInsets}.
     */
    private int topInset;

    /**
     * The bottom inset as defined by the {@link android.view.WindowInsets}.
     */
    private int bottomInset;

    /**
     * The bottom padding origin.
     */
    private int bottomPadding;

    /**
     * The absolute height of the toolbar box.
     */
    private int toolbarHeight;

    /**
     * The height of the activity measured on its view.
     */
    private int activityHeight;

    /**
     * Padding of the bottom layer dialog.
     */
    private int bottomDialogPadding;

    /**
     * The margin of the toolbar box from the top of the activity.
     */
    private int toolbarMarginTop;

    /**
     * The listeners which will be notified after a height change.
     */
    private List<ConfigListener> heightListeners;

    public HeightUtil(Context context) {
        this.context = context;

        density = getDensity(context);
        scaledDensity = getScaledDensity(context);
        heightListeners = new ArrayList<ConfigListener>();

        bottomDialogPadding = 0;
        toolbarMarginTop = context.getResources().getDimensionPixelSize(
                R.dimen.toolbar_box_margin_vertical);
    }

    /**
     * Start listening for height changes.
     */
    public void addListener(ConfigListener listener, boolean notifyImmediately) {
        heightListeners.add(listener);

        if (notifyImmediately) {
            listener.onHeightChanged(this);
        }
    }

    /**
     * Stop listening for height changes.
     */
    public void removeListener(ConfigListener listener) {
        heightListeners.remove(listener);
    }

    /**
     * Update the measured height of the activity.
     */
    public void updateActivityHeight(Context context, int newHeight) {
        // Order matters: computeTopPadding reads activityHeight and toolbarHeight, and
        // minTopPadding depends on topPadding. Listeners are notified even if nothing changed.
        activityHeight = newHeight;
        toolbarHeight = getActionBarHeight(context);
        topPadding = computeTopPadding();
        bottomPadding = computeBottomPadding();

        minTopPadding = Math.max(readMinTopPadding(context), topPadding);

        notifyListeners();
    }

    /**
     * Get the available height from the activity
     */
    private int getAvailableHeight() {
        return activityHeight - toolbarHeight;
    }

    public int getToolbarMarginTop() {
        return toolbarMarginTop;
    }

    public int getToolbarHeight() {
        return toolbarHeight;
    }

    public int getActivityHeight() {
        return activityHeight;
    }

    public int getScrollbarSectionHeight(int section) {
        // Section count times the section size, at least half the activity height and at most the
        // height below the toolbar. Example: section 10, size 48px, height 2000, toolbar 150 gives
        // max(480,1000)=1000, then min(1000,1850)=1000. If the toolbar is taller than half the
        // height, maxHeight wins.
        int halfHeight = (int) (activityHeight / 2f);
        int maxHeight = activityHeight - toolbarHeight;
        return Math.min(
                Math.max(
                        (int) (context.getResources().getDimension(R.dimen.scrollbar_section_size) * section),
                        halfHeight),
                maxHeight);
    }

    /**
     * The dialog is centered in the space from the bottom offset to the bottom padding, then
     * lifted above the keyboard; it never goes above top. Example: offset 550, height 2000,
     * bottomPadding 100, dialog 600 gives 925. With keyboardTop 1400, 925+600 overlaps, so it
     * moves to 800.
     */
    public int getDialogTop(int top, int keyboardTop, int height) {
        // add padding and margin

        int newTop = Math.max(top,
                (getDialogBottomOffset() + (activityHeight - bottomPadding - height)) / 2);
        if (newTop + height > keyboardTop) {
            newTop = Math.max(top, keyboardTop - height);
        }
        return newTop;
    }

    public int getPopupHeight() {
        // Clamped between 80dp and 500dp of the height below the toolbar; the 80dp floor wins when
        // less space is available.
        return Math.max((int) (density * 80),
                Math.min((int) (density * 500), getAvailableHeight()));
    }

    /**
     * Example: topInset 60, toolbar 150, topPadding 400, height 2000, popup 800, y 300. Then
     * safeTop=210, stateTop=460, centered=-100, raised to min(300,460)=300, and the bottom 1100
     * fits within 2060. The bottom clamp runs last, but the result never goes above safePopupTop.
     */
    public int getPopupY(int y, int popupHeight) {
        int safePopupTop = toolbarHeight + topInset;
        int safePopupBottom = topInset + activityHeight - bottomDialogPadding;
        int statePopupTop = Math.max(safePopupTop, topInset + topPadding);

        int popupY = y - (int) (popupHeight / 2f);

        if (popupY < statePopupTop) {
            popupY = Math.max(safePopupTop, Math.min(y, statePopupTop));
        }
        if (popupY + popupHeight > safePopupBottom) {
            popupY = Math.max(safePopupTop, safePopupBottom - popupHeight);
        }
        return popupY;
    }

    /**
     * Get the actionBarSize define by Android.
     */
    public static int getActionBarHeight(Context context) {
        // Returns 0 if the theme does not define actionBarSize. The TypedArray must be recycled
        // after reading.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize});

        int actionBarSize = (int) typedArray.getDimension(0, 0);

        typedArray.recycle();

        return actionBarSize;
    }

    /**
     * Get the current device density.
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Get the current device scaledDensity.
     */
    public static float getScaledDensity(Context context) {
        return context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Calls all the listeners to report that a height change has occurred.
     */
    private void notifyListeners() {
        Timber.i("notifyHeightChanges%s", this);

        // A listener must not add or remove listeners while being notified, because the for-each
        // iterator would throw ConcurrentModificationException.
        for (ConfigListener listener : heightListeners) {
            listener.onHeightChanged(this);
        }
    }

    public void updateInsets(WindowInsets insets) {
        int topInset = insets.getSystemWindowInsetTop();
        int bottomInset = insets.getSystemWindowInsetBottom();
        boolean shouldNotify = false;

        // Listeners are notified only when at least one inset actually changed.
        if (this.topInset != topInset) {
            this.topInset = topInset;
            shouldNotify = true;
        }

        if (this.bottomInset != bottomInset) {
            this.bottomInset = bottomInset;
            shouldNotify = true;
        }

        if (shouldNotify) {
            notifyListeners();
        }
    }

    /**
     * Get the effective height of a widget given the options and min sizes.
     */
    public int getWidgetHeight(AppComponents components, AppWidgetProviderInfo appWidgetProviderInfo) {
        int padding = LauncherUtils.getWidgetPadding(components.context, appWidgetProviderInfo);

        // Padding plus the larger of the two minimum sizes, capped at the activity height, with a
        // 100dp floor that wins. Example: density 3, padding 16, minHeight 110 gives 126, raised
        // to 300.
        int minHeight = Math.round(density * 100);
        int optionsHeight = padding
                + Math.max(appWidgetProviderInfo.minHeight, appWidgetProviderInfo.minResizeHeight);

        return Math.max(Math.min(activityHeight, optionsHeight), minHeight);
    }

    /**
     * Get the effective height of a widget given the target and min sizes.
     */
    public static int getWidgetHeightFromBitmap(Bitmap appWidgetBitmap, AppComponents components, AppWidgetProviderInfo appWidgetProviderInfo) {
        int padding = LauncherUtils.getWidgetPadding(components.context, appWidgetProviderInfo);
        // A null bitmap counts as height 0, so the result falls to the 100dp floor.
        int bitmapHeight = (appWidgetBitmap == null ? 0 : appWidgetBitmap.getHeight());

        int minHeight = Math.round(density * 100);
        int optionsHeight = padding
                + Math.max(appWidgetProviderInfo.minHeight, appWidgetProviderInfo.minResizeHeight);
        int maxHeight = Math.round(density * 200);

        // The result is kept between 100dp and 200dp, using the smaller of the bitmap and options
        // heights. This uses the static density, so it is 0 before any instance exists.
        return Math.max(Math.min(maxHeight, Math.min(bitmapHeight, optionsHeight)), minHeight);
    }

    /**
     * Compute the top padding.
     *
     * @see #updateActivityHeight
     */
    private int computeTopPadding() {
        Resources res = context.getResources();

        int topPaddingMax = res.getDimensionPixelSize(R.dimen.top_padding_max);
        // Example: height 2000, density 2.75 gives 2000-1375+400=1025, halved and rounded to 513,
        // then clamped to at most topPaddingMax and at least toolbarHeight; the toolbar height
        // wins if it is larger.
        float idealHeight = activityHeight - density * 500 + activityHeight * 0.2f;
        int topPadding = Math.round(idealHeight / 2f);

        // max for min height
        return Math.max(toolbarHeight, Math.min(topPaddingMax, topPadding));
    }

    /**
     * Compute the bottom padding.
     *
     * @see #updateActivityHeight
     */
    private int computeBottomPadding() {
        Resources res = context.getResources();

        return res.getDimensionPixelSize(R.dimen.bottom_padding);
    }

    public int getToolbarTotalHeight() {
        return getActionBarHeight(context) + (int) context.getResources().getDimension(R.dimen.toolbar_padding_size);
    }

    private static int readMinTopPadding(Context context) {
        return context.getResources().getDimensionPixelSize(
                R.dimen.top_padding_min);
    }

    public int getBottomInset() {
        return bottomInset;
    }

    public int getMinTopPadding() {
        return minTopPadding;
    }

    public int getTopPadding() {
        return topPadding;
    }

    public int getTopInset() {
        return topInset;
    }

    public int getToolbarHeightPx() {
        return toolbarHeight;
    }

    /**
     * Highest y the scrollbar track may reach: just below the toolbar box.
     */
    public int getMinY() {
        return toolbarMarginTop + toolbarHeight;
    }

    /**
     * Lowest y the scrollbar track may reach: just above the bottom padding.
     */
    public int getMaxY() {
        return activityHeight - bottomPadding;
    }

    public int getDialogBottomOffset() {
        // 110% of the top padding, truncated. Example: 500 gives 550.
        return (int) (topPadding * 1.1);
    }

    @Override
    public String toString() {
        return "HeightUtil{" +
                ", topPadding=" + topPadding +
                ", topInset=" + topInset +
                ", bottomInset=" + bottomInset +
                ", toolbarHeight=" + toolbarHeight +
                ", activityHeightInSystemWindows=" + activityHeight +
                ", bottomDialogPadding=" + bottomDialogPadding +
                ", toolbarMarginTop=" + toolbarMarginTop +
                '}';
    }
}
