package unnamed;

import dralalio.launcher.notification.NotificationItem2;

/**
 * Implemented by items that expose a NotificationItem2 through getNotification.
 */
public interface NotificationProvider {
    NotificationItem2 getNotification();
}
