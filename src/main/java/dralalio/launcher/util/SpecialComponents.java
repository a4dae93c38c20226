package dralalio.launcher.util;

import android.content.ComponentName;

import dralalio.launcher.ui.HomeActivity;

/**
 * Components the app list treats specially.
 */
public class SpecialComponents {
    // the launcher's own entry point never appears among its apps
    public static final ComponentName IGNORED_COMPONENT =
            new ComponentName("dralalio.launcher", HomeActivity.class.getName());
}
