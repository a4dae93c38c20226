// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics), a crash reporting service
// that cannot be had here (its Fabric backend is retired). Nothing is sent: what it is given is
// written to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    /** Records a caught exception. */
    public static void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal", throwable);
    }

    /** Records a message that would go with the next report. */
    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
