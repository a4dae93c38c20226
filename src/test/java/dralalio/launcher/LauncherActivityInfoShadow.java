package dralalio.launcher;

import android.content.pm.LauncherActivityInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The host's label lookup: on SDK 35 LauncherActivityInfo.getLabel() trims the label with ICU sets
 * that the emulated device lacks and falls back to the package name; a device returns the label.
 */
@Implements(LauncherActivityInfo.class)
public class LauncherActivityInfoShadow {

    @RealObject
    private LauncherActivityInfo realObject;

    @Implementation
    protected CharSequence getLabel() {
        return realObject.getActivityInfo().loadLabel(
                org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
    }
}
