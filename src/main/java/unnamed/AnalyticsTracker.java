/*
 * Sends launcher usage events to Firebase Analytics and starts Crashlytics, both gated by one
 * boolean preference. The constructor reads that preference to decide whether Crashlytics starts,
 * and every log method writes to the same FirebaseAnalytics instance. setAnalyticsEnabled and
 * persistAnalyticsEnabled store a new choice and pass it through applyAnalyticsEnabled to Firebase
 * collection, TrackingConsent and Crashlytics. The two nested lookup classes pick event names from
 * the navigator's mode, the clicked item's type or an action code.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.LauncherDialogs;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;

/**
 * Wraps Firebase Analytics and Crashlytics. The user's choice is kept in the
 * "dralalio.launcher.key.ANALYTICS" preference.
 */
public class AnalyticsTracker {

    private AppComponents launcher;

    private FirebaseAnalytics analytics;

    /**
     * Guards Fabric.with so Crashlytics is set up at most once per tracker, whether the
     * constructor or a later opt-in reaches initCrashlytics first.
     */
    private boolean crashlyticsInitialized = false;

    /**
     * Earliest time in epoch millis at which logAppOpen may log again; it starts at 0, so the
     * first call always logs.
     */
    private long lastOpenLogMillis;

    public AnalyticsTracker(AppComponents launcher) {
        this.launcher = launcher;
        // A missing preference counts as opted out here, so Crashlytics starts only for a stored
        // true; the analytics instance below is fetched either way.
        if (launcher.prefs.getBoolean("dralalio.launcher.key.ANALYTICS", false)) {
            initCrashlytics();
        }
        analytics = FirebaseAnalytics.getInstance(launcher.context);
    }

    public void logWeatherRefreshed(WeatherRepository.WeatherInfo forecast) {
        Bundle b = new Bundle();
        // The conditions array is flattened into one string parameter, such as "[a, b]" for two
        // entries.
        b.putString("weather_conditions", Arrays.toString(forecast.getConditions()));
        analytics.logEvent("weather_refreshed", b);
    }

    private void initCrashlytics() {
        if (!crashlyticsInitialized) {
            Fabric.with(launcher.context, new Crashlytics());
            crashlyticsInitialized = true;
        }
    }

    /**
     * Compares the request with the stored choice. On a change to off, analytics_disabled is
     * logged before collection is switched off; on a change to on, analytics_enabled is logged
     * after it is switched on. Confirming an existing on logs analytics_keep_enabled, and
     * confirming an existing off logs and writes nothing.
     */
    public void setAnalyticsEnabled(boolean enabled) {
        boolean persisted = launcher.prefs.getBoolean("dralalio.launcher.key.ANALYTICS", false);
        if (persisted != enabled) {
            if (!enabled) {
                logEvent("analytics_disabled");
            }
            persistAnalyticsEnabled(enabled);
            if (enabled) {
                logEvent("analytics_enabled");
            }
        } else {
            if (enabled) {
                logEvent("analytics_keep_enabled");
            }
        }
    }

    /**
     * The preference is written asynchronously with apply, and the choice is applied to the
     * libraries at once without waiting for that write.
     */
    public void persistAnalyticsEnabled(boolean enabled) {
        launcher.prefs.edit().putBoolean("dralalio.launcher.key.ANALYTICS", enabled).apply();
        applyAnalyticsEnabled(enabled);
    }

    public void checkConsent(Activity activity) {
        // Unlike the constructor, a missing preference defaults to true here, so the dialog opens
        // with analytics shown as on when no choice was ever stored.
        boolean enabled = launcher.prefs.getBoolean("dralalio.launcher.key.ANALYTICS", true);
        LauncherDialogs.showAnalyticsDialog(this, activity, enabled);
    }

    private void applyAnalyticsEnabled(boolean enabled) {
        analytics.setAnalyticsCollectionEnabled(enabled);
        TrackingConsent.getInstance().setEnabled(enabled);
        if (enabled) {
            initCrashlytics();
        }
    }

    public void logOpenAction(LaunchableItem item, HomeItem clickedItem) {
        logOpenItem(item, OpenActionNames.getOpenActionName(launcher, clickedItem));
    }

    public void logAppOpen() {
        long now = System.currentTimeMillis();
        // Allows one open_action per three minutes: a call at 1,000 ms logs and sets the next
        // allowed time to 181,000 ms, so calls up to and including 181,000 are dropped.
        if (now > lastOpenLogMillis) {
            lastOpenLogMillis = now + DateUtils.MINUTE_IN_MILLIS * 3;
            analytics.logEvent("open_action", new Bundle());
        }
    }

    public void logOpenItem(LaunchableItem item, String location) {
        // The open_action_item event comes before the trackability check below, so it is sent
        // while replying even for untracked apps.
        if (launcher.replyController.isReplying()) {
            Bundle param = new Bundle();
            param.putInt("info_type", item.getInfo().type);
            analytics.logEvent("open_action_item", param);
        }
        Bundle param = new Bundle();
        boolean app = item instanceof AppItem;
        // Untracked apps log no open_item and start no popup count task.
        if (app && !((AppItem) item).isTrackable()) {
            return;
        }
        param.putString("location", location);
        analytics.logEvent("open_item", param);
        if (app) {
            new IncrementPopupCountTask().execute(
                    new IncrementPopupCountTask.Params[]{new IncrementPopupCountTask.Params(launcher, item)});
        }
    }

    public void onCleared() {
    }

    public void logSearch(String searchTerm) {
        if (!TextUtils.isEmpty(searchTerm)) {
            Bundle param = new Bundle();
            param.putString("search_term", searchTerm);
            analytics.logEvent("search", param);
        }
    }

    public void logQuickReplySent(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            Bundle param = new Bundle();
            analytics.logEvent("quick_reply_sent", param);
        }
    }

    public void logAddedToFavorites(int count) {
        Bundle b = new Bundle();
        b.putInt("value", count);
        analytics.logEvent("added_to_favorites", b);
    }

    public void logEvent(String eventName) {
        analytics.logEvent(eventName, new Bundle());
    }

    public void logNotifDialogResponse(boolean positive) {
        analytics.logEvent(positive ? "notif_dialog_positive" : "notif_dialog_negative", new Bundle());
    }

    public void logNotifDialogNeutral() {
        analytics.logEvent("notif_dialog_neutral", new Bundle());
    }

    public void logDetailsAction(int action) {
        String eventName = DetailsActionNames.getDetailsActionName(action);
        // Codes that DetailsActionNames does not name give null and are not logged.
        if (eventName != null) {
            analytics.logEvent(eventName, new Bundle());
        }
    }

    public static class DetailsActionNames {
        /**
         * Several codes share one name (5 and 9, 14 and 15), and any code not listed returns null.
         */
        public static String getDetailsActionName(int action) {
            switch (action) {
                case 1:
                    return "details_mu_bl_add";
                case 2:
                    return "details_mu_bl_remove";
                case 5:
                case 9:
                    return "details_favorites_add";
                case 6:
                    return "details_favorites_remove";
                case 7:
                    return "details_favorites_edit";
                case 3:
                    return "details_default_clock";
                case 13:
                    return "details_blacklist_remove";
                case 14:
                case 15:
                    return "details_blacklist_add";
                case 10:
                    return "details_media_expanded";
                case 11:
                    return "details_rename";
                case 12:
                    return "details_edit_icon";
                case 17:
                    return "details_uninstall";
            }
            return null;
        }
    }


    public static class OpenActionNames {
        public static String getOpenActionName(AppComponents launcher, HomeItem item) {
            // Only mode 0 looks at the clicked item; modes 1, 5 and 2 name the section alone, and
            // any other mode gives unknown.
            int mode = launcher.navigator.getMode();
            switch (mode) {
                case 1:
                    return "all";
                case 5:
                    return "search";
                case 2:
                    return "blacklist";
                case 0:
                    // InfoItem is tested first, so an item that is both an InfoItem and a
                    // TypedItem reports home_tutorial.
                    if (item instanceof InfoItem) {
                        return "home_tutorial";
                    }
                    if (item instanceof TypedItem) {
                        switch (((TypedItem) item).getInfoType()) {
                            case 1:
                                return "home_clock";
                            case 2:
                                return "home_calendar";
                            case 3:
                            case 4:
                                return "home_media";
                            case 6:
                            case 10:
                                return "home_warning";
                            case 8:
                                return "home_favorite";
                            case 11:
                                return "home_prediction";
                        }
                    }
                    // Home items that match neither check, or whose info type is not listed, fall
                    // through to home_misc.
                    return "home_misc";
                default:
                    return "unknown";
            }
        }
    }
}
