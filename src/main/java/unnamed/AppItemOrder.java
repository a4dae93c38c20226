package unnamed;

import java.util.Comparator;

/**
 * Orders of apps.
 */
public class AppItemOrder {
    // by sort label, as the app list shows them
    public static final Comparator<AppItem> NAME = new Comparator<AppItem>() {
        @Override
        public int compare(AppItem a, AppItem b) {
            return a.searchLabel.compareTo(b.searchLabel);
        }
    };
}
