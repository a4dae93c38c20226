/*
 * setTranslucent switches on the last state it set. Turning translucency on saves the window's bar
 * colours and system UI flags and puts the scrim colour in their place. Turning it off restores
 * exactly what was saved. A repeated call with the same value does nothing, so the saved state is
 * never replaced by the scrim. release restores the bars if they are still dimmed and then drops
 * the window, after which every call is ignored.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.content.ContextCompat;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;

/**
 * Dims the system bars of the home window while something is shown over it (translucent), and
 * gives them back their colours and icon style afterwards.
 */
public class InsetsController {
    private final AppComponents components;
    private Window window;

    private boolean translucent;
    // Bar state saved when turning translucent
    private int statusBarColor, navigationBarColor;
    private int systemUiVisibility;

    public InsetsController(AppComponents components, ViewGroup rootView) {
        this.components = components;
        // The root view's context may wrap the activity, so it is unwrapped to reach the window.
        // When no activity is found, the window stays null and the controller does nothing.
        Activity activity = findActivity(rootView.getContext());
        window = activity == null ? null : activity.getWindow();
    }

    private static Activity findActivity(Context context) {
        // Stops at the first Activity in the chain. A context that is not a wrapper ends the
        // search with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** null counts as false. */
    public void setTranslucent(Boolean translucent) {
        boolean value = translucent != null && translucent;
        // Without this check, a second call to turn translucency on would save the scrim colours
        // as the bar state to restore.
        if (window == null || value == this.translucent) return;
        this.translucent = value;

        View decor = window.getDecorView();
        if (value) {
            statusBarColor = window.getStatusBarColor();
            navigationBarColor = window.getNavigationBarColor();
            systemUiVisibility = decor.getSystemUiVisibility();

            int scrim = ContextCompat.getColor(components.context, R.color.popup_scrim);
            window.setStatusBarColor(scrim);
            window.setNavigationBarColor(scrim);
            // Light icons on the dark scrim
            decor.setSystemUiVisibility(systemUiVisibility
                    & ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR));
        } else {
            // Puts back the values saved on the last switch to translucent.
            window.setStatusBarColor(statusBarColor);
            window.setNavigationBarColor(navigationBarColor);
            decor.setSystemUiVisibility(systemUiVisibility);
        }
    }

    public void release() {
        // The bars are restored before the window is dropped, because once the window is null
        // setTranslucent returns at once.
        if (translucent) setTranslucent(false);
        window = null;
    }
}
