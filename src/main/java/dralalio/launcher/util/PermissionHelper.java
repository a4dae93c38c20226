/*
 * Runtime location permission checks and requests for the weather. Callers check
 * hasLocationPermission or hasBackgroundPermission, ask with requestPermissions or
 * requestBackgroundPermission, and pass the activity's permission result to onRequestResult, which
 * turns the weather on in the launcher database. The two request codes tell the results apart, and
 * only the foreground code changes any state.
 */
package dralalio.launcher.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import dralalio.launcher.core.AppComponents;

/**
 * Location permissions for the weather. A granted foreground request turns the weather on.
 */
public class PermissionHelper {

    /**
     * Request codes that come back in the activity's permission callback; onRequestResult acts on
     * REQUEST_LOCATION alone.
     */
    public static final int REQUEST_LOCATION = 7301;
    public static final int REQUEST_BACKGROUND_LOCATION = 7302;

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static boolean hasLocationPermission(Context context) {
        // Only fine location counts here, though requestPermissions also asks for coarse; a
        // coarse-only grant reads as not permitted.
        return checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** Background location is a separate permission from Q; before that it comes with the foreground one. */
    public static boolean hasBackgroundPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return hasLocationPermission(context);
        }
        return checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
    }

    /** Asks from an activity; from any other context the app's settings page is opened instead. */
    public static void requestBackgroundPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        // The permission dialog needs an Activity; the settings intent for other contexts carries
        // FLAG_ACTIVITY_NEW_TASK because it is started from outside an activity task.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, REQUEST_BACKGROUND_LOCATION);
        } else {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void onRequestResult(AppComponents components, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_LOCATION) {
            return;
        }
        // The result array can be empty when the request is interrupted. grantResults[0] answers
        // fine location, the first permission asked, so the weather turns on when that one is
        // granted. A denial leaves the setting as it was.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            components.launcherDb.setWeatherEnabled(true);
        }
    }
}
