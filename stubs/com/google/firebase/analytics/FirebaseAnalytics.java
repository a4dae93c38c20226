// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), a Google service that
// cannot be had here. Nothing leaves the device: each event is written to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    // Collection is on until the app turns it off, as with the real SDK's default.
    private volatile boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        if (!collectionEnabled) {
            Log.d(TAG, "collection off, dropped: " + name + " " + copy);
            return;
        }
        Log.i(TAG, "event: " + name + " " + copy);
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.i(TAG, "collection enabled: " + enabled);
    }
}
