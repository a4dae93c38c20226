package unnamed;

/**
 * Marks popup rows whose content opens an app, so the open is logged against the popup's item.
 */
public interface OpenableItem {
}
