/*
 * Resolves one theme attribute to a colour or a boolean through obtainStyledAttributes, recycling
 * the TypedArray in a finally block so it is released even if reading fails.
 */
package dralalio.launcher.util;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Reads attributes of a context's theme.
 */
public class ThemeUtils {

    public static int resolveColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            // An attribute the theme leaves unset gives 0, which as a colour is fully transparent.
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    public static boolean resolveBoolean(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
    }
}
