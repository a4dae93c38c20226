// Stand-in for Fabric (io.fabric.sdk.android), the retired SDK that started Crashlytics. It
// cannot be had here: starting it only logs the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {

    private static Fabric instance;

    public static synchronized Fabric with(Context context, Object... kits) {
        if (instance == null) {
            instance = new Fabric();
            Log.i("Fabric", "started with " + Arrays.toString(kits));
        } else {
            Log.i("Fabric", "already started, ignored " + Arrays.toString(kits));
        }
        return instance;
    }
}
