/*
 * Robolectric shadow on top of the stock LauncherApps shadow that carries three launcher calls
 * through to the platform side. Each method builds or finds an Intent and starts it on the test
 * Application, so a test reads the result from the application's queue of started activities
 * rather than from an Activity. Only startShortcut uses the stock shadow's state: it looks up the
 * shortcuts a test has added there.
 */
package dralalio.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.UserHandle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLauncherApps;

/**
 * The host's part of LauncherApps.startMainActivity, startAppDetailsActivity and startShortcut,
 * which the stock shadow leaves out: the platform starts the app's launch activity, its details
 * page or the shortcut's intent.
 */
@Implements(LauncherApps.class)
public class LauncherAppsShadow extends ShadowLauncherApps {

    @Implementation
    protected void startMainActivity(ComponentName component, UserHandle user, Rect sourceBounds,
            Bundle opts) {
        // The intent the home screen would send: MAIN plus LAUNCHER aimed at the exact component.
        // NEW_TASK is required because the start comes from the Application, not an Activity. The
        // user handle is not used.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(component)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The tapped icon's bounds travel on the intent so the started app can read them.
        launch.setSourceBounds(sourceBounds);
        RuntimeEnvironment.getApplication().startActivity(launch, opts);
    }

    @Implementation
    protected void startAppDetailsActivity(ComponentName component, UserHandle user, Rect sourceBounds,
            Bundle opts) {
        // Only the package name goes into the package: URI, so two components of one app open the
        // same details page.
        Intent details = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                android.net.Uri.fromParts("package", component.getPackageName(), null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        details.setSourceBounds(sourceBounds);
        RuntimeEnvironment.getApplication().startActivity(details, opts);
    }

    /** The platform side of a shortcut tap: it starts the shortcut's intent. */
    @Implementation
    protected void startShortcut(String pkg, String id, Rect bounds, Bundle options, UserHandle user) {
        // Asks the stock shadow for both the dynamic and the pinned shortcuts of the package. A
        // shortcut the test never registered there finds no match, and nothing starts.
        LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery()
                .setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC | LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED)
                .setPackage(pkg);
        for (ShortcutInfo info : getShortcuts(query, user)) {
            // Every shortcut whose id matches starts its intent, so duplicate ids start more than
            // one activity.
            if (info.getId().equals(id)) {
                RuntimeEnvironment.getApplication().startActivity(info.getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }
}
