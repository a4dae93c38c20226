/*
 * Opens a chooser of wallpaper-setting activities, titled with the app's wallpaper string.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;

/**
 * Opens the system's wallpaper pickers (menu action 17, the "wallpaper" menu row).
 */
public class ShortcutHelper {

    public static void showWallpaperPicker(AppComponents launcher, Activity activity) {
        Intent pick = new Intent(Intent.ACTION_SET_WALLPAPER);
        try {
            activity.startActivity(Intent.createChooser(pick, activity.getString(R.string.wallpaper_button_text)));
        } catch (ActivityNotFoundException e) {
            // When no activity can take the chooser, the user sees the error message instead of
            // the app crashing.
            ErrorReporter.showActivityNotFound(activity);
        }
    }
}
