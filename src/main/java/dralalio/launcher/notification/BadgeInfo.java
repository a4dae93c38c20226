/*
 * Keeps the notifications behind one badge in a sorted list and tracks the single item shown as
 * its preview. Each add, each successful remove and each clear recomputes or resets the preview.
 * The listener is told, with the owner key, only when the preview actually changes. A badge starts
 * with exactly one notification, and isEmpty reports when removals or clear have emptied it.
 */
package dralalio.launcher.notification;

import dralalio.launcher.util.NotificationKey;

import java.util.ArrayList;
import java.util.List;

public class BadgeInfo {
    /**
     * Kept in the order set by NotificationHelper.isSortedBefore; getNotifications returns this
     * live list.
     */
    private final List<NotificationItem2> notifications = new ArrayList<>();
    private NotificationItem2 preview;
    private Listener listener;
    private NotificationKey owner;

    public BadgeInfo(NotificationItem2 notification, NotificationKey owner, Listener listener) {
        this.owner = owner;
        this.listener = listener;
        notifications.add(notification);
        updatePreview();
    }

    public NotificationItem2 getPreview() {
        return preview;
    }

    public List<NotificationItem2> getNotifications() {
        return notifications;
    }

    public void addNotification(NotificationItem2 notification) {
        // An equal notification already present is removed first, so an update replaces it instead
        // of adding a duplicate.
        boolean found = false;
        int removeIndex = 0;
        for (NotificationItem2 stored : notifications) {
            if (stored.equals(notification)) {
                found = true;
                break;
            }
            removeIndex++;
        }
        if (found)
            notifications.remove(removeIndex);
        // Inserts before the first stored item that the new one sorts before, or at the end. For
        // stored [A, B, C], where the new X sorts before C only, the index stops at 2, giving [A,
        // B, X, C].
        int insertIndex = 0;
        for (NotificationItem2 stored : notifications) {
            if (NotificationHelper.isSortedBefore(notification, stored))
                break;
            insertIndex++;
        }
        notifications.add(insertIndex, notification);
        updatePreview();
    }

    public boolean removeNotification(NotificationItem2 notification) {
        boolean removed = notifications.remove(notification);
        if (removed)
            updatePreview();
        return removed;
    }

    public void clear() {
        if (!notifications.isEmpty()) {
            notifications.clear();
            // The listener fires only if a preview existed, since otherwise nothing visible
            // changes.
            if (preview != null)
                listener.onPreviewChanged(owner);
            preview = null;
        }
    }

    public boolean isEmpty() {
        return notifications.isEmpty();
    }

    private void updatePreview() {
        NotificationItem2 oldPreview = preview;
        preview = selectPreview(notifications);
        // Only a high-priority item may be the preview; otherwise the badge has none.
        if (preview != null && !preview.isHighPriority())
            preview = null;
        // A recompute that yields the same notification as before notifies nobody.
        if (!NotificationItem2.sameNotification(preview, oldPreview))
            listener.onPreviewChanged(owner);
    }

    /** Gets the single-item that should be displayed for a notification collection. */
    public static NotificationItem2 selectPreview(List<NotificationItem2> notifications) {
        NotificationItem2 preview = null;
        if (notifications.size() == 0) {
            return null;
        }
        // A single item is returned directly, without any priority comparison.
        if (notifications.size() == 1) {
            return notifications.get(0);
        }
        String last = null;
        // Only the first item of each run of consecutive equal group keys is compared. For group
        // keys [g1, g1, g2], items 0 and 2 are the candidates, and a later candidate replaces the
        // current choice only when isHigherPriority says it ranks above it.
        for (NotificationItem2 notification : notifications) {
            String group = notification.getGroupKey();
            if (last == null || !last.equals(group)) {
                if (preview == null || NotificationHelper.isHigherPriority(notification, preview)) {
                    preview = notification;
                }
            }
            last = group;
        }
        return preview;
    }

    @Override public String toString() {
        return "BadgeInfo{" +
                "preview=" + preview +
                ", launcherNotificationList=" + notifications +
                '}';
    }


    public interface Listener {
        void onPreviewChanged(NotificationKey owner);
    }
}
