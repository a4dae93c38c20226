/*
 * Holds one stored shortcut's fields and exposes them through ShortcutDetails.
 */
package unnamed;

import android.content.ComponentName;

public class ChangedNscQueryItem implements ShortcutDetails {
    public String shortcutId;
    public String packageName;
    public long lastModified;
    public long userSerial;
    public String className;
    public int itemType;

    @Override
    public String getId() {
        return shortcutId;
    }

    @Override
    public long getLastChangedTime() {
        return lastModified;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public ComponentName getActivity() {
        // Builds a new ComponentName from packageName and className on every call.
        return new ComponentName(packageName, className);
    }

    @Override
    public long getUserId() {
        return userSerial;
    }

    @Override
    public boolean isEnabled() {
        // Always reports disabled, so LoadItemsTask drops any such item before its cast to
        // ShortcutInfoBase.
        return false;
    }

    @Override
    public String toString() {
        return "ChangedNSCQueryItem{" +
                "shortcutId='" + shortcutId + '\'' +
                ", packageName='" + packageName + '\'' +
                '}';
    }
}
