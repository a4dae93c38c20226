package unnamed;

import dralalio.launcher.core.AppComponents;

/**
 * Applies the LIMIT_MOST_USED_APPS setting to the home screen's most-used list: limited, no app
 * is shown beyond the free slots; otherwise any used app may fill them.
 */
public class IconLoader {
    private static final String KEY_THRESHOLD = "dralalio.launcher.key.HIGH_USAGE_COUNT_v2";

    private AppComponents launcher;

    public void init(AppComponents launcher) {
        this.launcher = launcher;
    }

    public void setLimitMostUsedApps(boolean limit) {
        int threshold = limit ? Integer.MAX_VALUE : 0;
        HomeScreen home = launcher.navigator == null ? null : launcher.navigator.getHomeScreen();
        if (home != null && home.mostUsedCard != null) {
            home.mostUsedCard.setUsageThreshold(threshold);
            // the running home checks its most-used apps against the new limit
            home.addItems(home.mostUsedCard.getItems());
        } else {
            // Read by the most-used list when the home screen builds it.
            launcher.prefs.edit().putInt(KEY_THRESHOLD, threshold).apply();
        }
    }
}
