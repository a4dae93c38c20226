// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), a Google service that
// cannot be had here. Nothing leaves the device: each event is logged and kept in memory, where
// getLoggedEvents() reads it back.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    /** One logged event: its name and a copy of its parameters. */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    private final List<Event> events = new ArrayList<>();
    // Collection is on until the app turns it off, as with the real SDK's default.
    private boolean collectionEnabled = true;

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
        synchronized (events) {
            if (!collectionEnabled) {
                Log.d(TAG, "collection off, dropped: " + name + " " + copy);
                return;
            }
            events.add(new Event(name, copy));
        }
        Log.i(TAG, "event: " + name + " " + copy);
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        synchronized (events) {
            collectionEnabled = enabled;
        }
        Log.i(TAG, "collection enabled: " + enabled);
    }

    /** The events recorded so far, oldest first (stand-in only: reads back what was logged). */
    public List<Event> getLoggedEvents() {
        synchronized (events) {
            return Collections.unmodifiableList(new ArrayList<>(events));
        }
    }
}
