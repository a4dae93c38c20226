package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

/**
 * Thin wrappers over ContextCompat for loading drawables and starting activity stacks.
 */
public class ContextUtils {

    public static Drawable loadDrawable(Context context, int resId) {
        return ColorUtils.getDrawable(context, resId);
    }

    /** Starts the intents as one back stack, the last on top. */
    public static boolean startActivities(Context context, Intent[] intents, Bundle options) {
        return ContextCompat.startActivities(context, intents, options);
    }
}
