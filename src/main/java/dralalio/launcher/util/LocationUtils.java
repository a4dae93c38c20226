package dralalio.launcher.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class LocationUtils {

    /** Whether the device has a GPS receiver; the weather needs the device's location. */
    public static boolean hasGpsDevice(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }
}
