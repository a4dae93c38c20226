package dralalio.launcher.util;

import android.content.pm.PackageManager;

/**
 * Asks the package manager whether a package is installed.
 */
public class PackageChecker {

    public static boolean isPackageInstalled(PackageManager pm, String packageName) {
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
