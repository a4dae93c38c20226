package dralalio.launcher.util;

import android.os.UserHandle;
import android.service.notification.StatusBarNotification;

import java.util.Objects;

/**
 * Package name plus user: groups an app's notifications and keys per-app maps. A null userHandle
 * is a valid value.
 */
public class NotificationKey {

    private final String packageName;
    private final UserHandle userHandle;

    public NotificationKey(String packageName, UserHandle userHandle) {
        this.packageName = packageName;
        this.userHandle = userHandle;
    }

    /** The key of the app that posted the notification. */
    public static NotificationKey from(StatusBarNotification sbn) {
        return new NotificationKey(sbn.getPackageName(), sbn.getUser());
    }

    public String getPackageName() {
        return packageName;
    }

    public UserHandle getUserHandle() {
        return userHandle;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NotificationKey)) return false;
        NotificationKey other = (NotificationKey) o;
        return Objects.equals(packageName, other.packageName)
                && Objects.equals(userHandle, other.userHandle);
    }

    @Override public int hashCode() {
        return 31 * Objects.hashCode(packageName) + Objects.hashCode(userHandle);
    }

    @Override public String toString() {
        return "NotificationKey(packageName=" + packageName + ", userHandle=" + userHandle + ")";
    }
}
