/*
 * Static helpers that fetch colours and drawables through ContextCompat, tint a drawable with a
 * theme colour, and start activities.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import dralalio.launcher.R;

/**
 * Thin wrappers over ContextCompat for colours, drawables and starting activities.
 */
public class ColorUtils {

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /** The drawable tinted with the theme's on-wallpaper colour, when the theme has one. */
    public static Drawable getTintedDrawable(Context context, int resId) {
        Drawable drawable = getDrawable(context, resId);
        TypedValue value = new TypedValue();
        if (drawable != null && context.getTheme().resolveAttribute(R.attr.onWallpaperColor, value, true)) {
            // mutate gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource; the wrap lets DrawableCompat tint it on
            // every API level.
            drawable = DrawableCompat.wrap(drawable.mutate());
            // When the attribute points at a colour resource its id is set and the colour is
            // loaded from it; otherwise data holds the colour value itself.
            int color = value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
            DrawableCompat.setTint(drawable, color);
        }
        return drawable;
    }

    public static void startActivity(Context context, Intent intent, Bundle options) {
        ContextCompat.startActivity(context, intent, options);
    }
}
