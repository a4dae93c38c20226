/*
 * Groups notifications into one BadgeInfo per NotificationKey. A group is created on the first add
 * for its key and dropped once a removal through removeFromGroup leaves it empty. The listener
 * given to the constructor is passed to each new BadgeInfo.
 */
package dralalio.launcher.notification;

import dralalio.launcher.util.NotificationKey;

import java.util.HashMap;

@SuppressWarnings("serial")
public class NotificationGroupMap extends HashMap<NotificationKey, BadgeInfo> {

    private BadgeInfo.Listener listener;

    public NotificationGroupMap(BadgeInfo.Listener listener) {
        this.listener = listener;
    }

    public void addEntry(NotificationItem2 item) {
        NotificationKey key = item.getWrapper();
        addToGroup(key, item);
    }

    public void removeEntry(NotificationItem2 item) {
        NotificationKey key = item.getWrapper();
        removeFromGroup(key, item);
    }

    public void addToGroup(NotificationKey key, NotificationItem2 item) {
        BadgeInfo group = get(key);
        if (group == null) {
            // The first notification for a key creates the group with that notification already in
            // it, so no separate add follows.
            put(key, new BadgeInfo(item, key, listener));
        } else {
            group.addNotification(item);
        }
    }

    public boolean removeFromGroup(NotificationKey key, NotificationItem2 item) {
        BadgeInfo group = get(key);
        if (group == null) {
            return false;
        } else {
            boolean removed = group.removeNotification(item);
            // Emptied groups are removed here, so removals through this method leave no empty
            // groups in the map.
            if (removed && group.isEmpty()) {
                remove(key);
            }
            return removed;
        }
    }

    @Override
    public void clear() {
        // Each group is cleared before the map drops its entries.
        for (NotificationKey key : keySet()) {
            BadgeInfo group = get(key);
            if (group != null) {
                group.clear();
            }
        }
        super.clear();
    }
}
