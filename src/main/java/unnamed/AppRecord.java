package unnamed;

/**
 * One stored app: a launcher activity of one user, keyed by package, class and user serial. Filled
 * by AppItemFactory and kept in the apps table by ItemDatabase.
 */
public class AppRecord {
    public String packageName;
    public String className;
    public long userSerial;
    public CharSequence label;
    public CharSequence sortLabel;
    // 2 external storage, 8 system app, 0x20 custom label, 0x40 custom icon
    public int flags;
    public byte[] icon;
    public int order;
    public int category;
    public int group;
    public int versionCode;
    public int launchCount;
    public String connection;
    public long createdTime;
    public long updatedTime;
    public long firstInstallTime;

    @Override
    public String toString() {
        return "AppRecord{" + packageName + "/" + className + ", user=" + userSerial
                + ", label=" + label + '}';
    }
}
