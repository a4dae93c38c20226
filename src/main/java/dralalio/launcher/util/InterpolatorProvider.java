/*
 * Lazily loads the platform fast-out-slow-in interpolator once and keeps it in a static field for
 * every later call.
 */
package dralalio.launcher.util;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class InterpolatorProvider {

    private static Interpolator interpolator;

    public static Interpolator getFastOutSlowIn(Context context) {
        // Only the first caller's Context is used to load it; later Contexts are ignored.
        if (interpolator == null) {
            interpolator = AnimationUtils.loadInterpolator(context, android.R.interpolator.fast_out_slow_in);
        }
        return interpolator;
    }
}
