package unnamed;

/**
 * A stored widget the user picked, keyed by its app widget id.
 */
public class WidgetEntity {
    public int id;
    // The provider's component
    public String packageName;
    public String className;
    public long userSerial;
    public String label;

    @Override
    public String toString() {
        return "WidgetEntity{id=" + id + ", " + packageName + "/" + className + '}';
    }
}
