package dralalio.launcher.savesystem.sql;

/**
 * Identity of a stored item: its id plus the item type (5 marks a shortcut row). Equal when both
 * match.
 */
public class ItemKey {
    public final long id;
    public final int type;

    public ItemKey(long id, int type) {
        this.id = id;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ItemKey)) return false;
        ItemKey other = (ItemKey) o;
        return id == other.id && type == other.type;
    }

    @Override public int hashCode() {
        return 31 * Long.hashCode(id) + type;
    }

    @Override public String toString() {
        return "ItemKey(id=" + id + ", type=" + type + ")";
    }
}
