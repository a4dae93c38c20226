package unnamed;

/**
 * One stored app shortcut (platform or XML-declared), as kept in the shortcuts table.
 */
public class ShortcutRow {
    public long rowId;
    // The shortcut's own id within its package
    public String id;
    public String packageName;
    // The activity the shortcut belongs to
    public String className;
    // A user serial, see PackageTracker
    public long userId;
    public String label;
    public byte[] iconBytes;
    public int rank;
    // The launch intents as URIs, one per line
    public String intentUris;
    public long lastChangedTime;
    // 8: enabled
    public int flags;
    public String disabledMessage;

    @Override
    public String toString() {
        return "ShortcutRow{" + packageName + "/" + id + ", user=" + userId + '}';
    }
}
