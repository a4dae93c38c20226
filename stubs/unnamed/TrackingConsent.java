// Stand-in for the tracking-consent switch of an unknown third-party SDK (AnalyticsTracker calls
// it beside Firebase Analytics). It cannot be had here: it logs the consent it is given.
package unnamed;

import android.util.Log;

public class TrackingConsent {

    private static TrackingConsent instance;

    public static synchronized TrackingConsent getInstance() {
        if (instance == null) {
            instance = new TrackingConsent();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        Log.i("TrackingConsent", "tracking consent: " + enabled);
    }
}
