package unnamed;

/**
 * A stored legacy shortcut or picker preview. type: 0 a created shortcut, 2 a widget provider
 * preview, 3 a shortcut activity preview.
 */
public class ShortcutEntity {
    // Row id, set when the store inserts the entity
    public long id;
    public int type;
    public String packageName;
    public String className;
    public long userSerial;
    public String label;
    public byte[] icon;
    // Launch intent of a created shortcut, as a URI
    public String intentUri;

    @Override
    public String toString() {
        return "ShortcutEntity{id=" + id + ", type=" + type + ", " + packageName + "/" + className
                + ", label=" + label + '}';
    }
}
