package dralalio.launcher.util;

import android.animation.Animator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import dralalio.launcher.core.AppComponents;
import unnamed.ErrorReporter;
import unnamed.PackageTracker;
import unnamed.ShortcutRow;

/**
 * Static helpers shared across the launcher: platform flags, view and drawable styling, and
 * launching intents.
 */
public class LauncherUtils {

    public static final boolean ATLEAST_N = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    public static final boolean ATLEAST_N_MR1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    public static final boolean isMarshmallowOrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    public static final boolean atLeastOreo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    public static final boolean isPieOrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    /** Wallpaper colours (WallpaperManager.getWallpaperColors) exist from O_MR1. */
    public static final boolean MODERN_PLATFORM = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;

    /** LauncherApps shortcut queries and launches exist from N_MR1. */
    public static final boolean SHORTCUTS_SUPPORTED = ATLEAST_N_MR1;
    public static final boolean useShortcutHost = SHORTCUTS_SUPPORTED;

    public static final boolean supportsLightStatusBar = isMarshmallowOrAbove;
    /** Channels (importance, canShowBadge) exist from O. */
    public static final boolean supportsRanking = atLeastOreo;
    public static final boolean supportsMessagingStyle = ATLEAST_N;
    public static final boolean supportsCarExtender = isMarshmallowOrAbove;
    public static final boolean supportsGroupConversation = isPieOrAbove;

    public static final boolean ignoreWearableActions = false;
    public static final boolean shouldVerifyPackages = true;

    /** Layout direction of the current resources; set by setResources. */
    public static boolean isRtl = false;

    public static void setResources(Resources resources) {
        isRtl = resources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isTrue(Boolean value) {
        return value != null && value;
    }

    /** Turns a negative binary-search result into the insertion index (-i - 1). */
    public static int toInsertIndex(int index) {
        return -index - 1;
    }

    public static float lerp(float start, float end, float fraction) {
        return start + (end - start) * fraction;
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    // ---- views ----

    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params.height != height) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    /** Tints the view's background, or fills it with the colour when it has none. */
    public static void tintBackground(int color, View view) {
        if (view.getBackground() == null) {
            view.setBackgroundColor(color);
        } else {
            ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
        }
    }

    public static void applyToolbarColor(int color, Toolbar toolbar) {
        toolbar.setBackgroundColor(color);
    }

    public static void styleFab(int tint, FloatingActionButton fab) {
        fab.setBackgroundTintList(ColorStateList.valueOf(tint));
    }

    /** Light status bar (dark icons) when asked for, from M on. */
    public static void setDarkStatusBar(boolean light, Activity activity) {
        if (!supportsLightStatusBar) return;
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /** Circular reveal from (x, y) until the whole view is covered. */
    public static Animator createRevealAnimator(View view, int x, int y) {
        float dx = Math.max(x, view.getWidth() - x);
        float dy = Math.max(y, view.getHeight() - y);
        return ViewAnimationUtils.createCircularReveal(view, x, y, 0f, (float) Math.hypot(dx, dy));
    }

    /** Vertical padding the platform adds around a widget. */
    public static int getWidgetPadding(Context context, AppWidgetProviderInfo info) {
        Rect padding = AppWidgetHostView.getDefaultPaddingForWidget(context, info.provider, null);
        return padding.top + padding.bottom;
    }

    // ---- drawables ----

    /** A mutable, tintable copy of the drawable. */
    public static Drawable wrapForTint(Drawable drawable) {
        if (drawable == null) return null;
        return DrawableCompat.wrap(drawable.mutate());
    }

    public static Drawable tint(Drawable drawable, int color) {
        Drawable wrapped = wrapForTint(drawable);
        if (wrapped != null) {
            DrawableCompat.setTint(wrapped, color);
        }
        return wrapped;
    }

    /** The drawable shown at size x size (its intrinsic size) when size is set. */
    public static Drawable styleDrawable(Drawable drawable, int size) {
        if (drawable == null || size <= 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return drawable;
        }
        Drawable inner = drawable instanceof LayerDrawable && ((LayerDrawable) drawable).getNumberOfLayers() == 1
                ? ((LayerDrawable) drawable).getDrawable(0) : drawable;
        LayerDrawable sized = new LayerDrawable(new Drawable[]{inner});
        sized.setLayerSize(0, size, size);
        return sized;
    }

    // ---- launching ----

    /** Screen bounds of the view, for Intent.setSourceBounds. */
    public static Rect getSourceBounds(View view) {
        if (view == null) return null;
        int[] pos = new int[2];
        view.getLocationOnScreen(pos);
        return new Rect(pos[0], pos[1], pos[0] + view.getWidth(), pos[1] + view.getHeight());
    }

    /** Launch animation growing out of the view. */
    public static Bundle getActivityOptions(View view) {
        if (view == null) return null;
        ActivityOptions options;
        if (isMarshmallowOrAbove) {
            options = ActivityOptions.makeClipRevealAnimation(view, 0, 0, view.getWidth(), view.getHeight());
        } else {
            options = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight());
        }
        return options.toBundle();
    }

    /** Launch animation when there is no view to start from. */
    public static Bundle getActivityOptions(Context context) {
        return ActivityOptions.makeCustomAnimation(context, android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
    }

    /** Sends the pending intent; false when it was cancelled. */
    public static boolean send(PendingIntent intent) {
        if (intent == null) return false;
        try {
            intent.send();
            return true;
        } catch (PendingIntent.CanceledException e) {
            return false;
        }
    }

    public static ComponentUserKey toComponentUserKey(LauncherActivityInfo info) {
        return new ComponentUserKey(info.getComponentName(), info.getUser());
    }

    /** The key of the activity a shortcut belongs to, in the shortcut's user. */
    public static ComponentUserKey createComponentKey(PackageTracker tracker, ShortcutRow shortcut) {
        return new ComponentUserKey(shortcut.packageName, shortcut.className, tracker.getUserHandle(shortcut.userId));
    }

    public static void openUrl(Context context, String url, View source, Bundle options) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (source != null) {
            intent.setSourceBounds(getSourceBounds(source));
            if (options == null) options = getActivityOptions(source);
        }
        try {
            context.startActivity(intent, options);
        } catch (ActivityNotFoundException e) {
            ErrorReporter.showActivityNotFound(context);
        }
    }

    /** The system's app-info page of this launcher. */
    public static void openAppInfo(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent, getActivityOptions(context));
        } catch (ActivityNotFoundException e) {
            ErrorReporter.showError(context);
            ErrorReporter.report(e);
        }
    }

    /** Lets the user pick the default home app. */
    public static void setAsHomeApp(AppComponents components) {
        Context context = components.context;
        try {
            context.startActivity(new Intent(Settings.ACTION_HOME_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // No home settings page: the chooser for HOME lets the user pick instead.
            Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            try {
                context.startActivity(Intent.createChooser(home, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e2) {
                ErrorReporter.showError(context);
                ErrorReporter.report(e2);
            }
        }
    }

    /** Terms declined: this launcher stops being the default and the user picks another home. */
    public static void declineTerms(AppComponents components) {
        components.context.getPackageManager().clearPackagePreferredActivities(components.context.getPackageName());
        setAsHomeApp(components);
    }

    /** Starts this launcher afresh in a new task and ends the current process. */
    public static void restartLauncher(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setPackage(context.getPackageName());
        ComponentName home = intent.resolveActivity(context.getPackageManager());
        if (home == null) return;
        context.startActivity(Intent.makeRestartActivityTask(home));
        Process.killProcess(Process.myPid());
    }
}
