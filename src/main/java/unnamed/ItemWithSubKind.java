package unnamed;

/**
 * A kind 2 item (see LaunchableItem.getKind): 0 a shortcut, 3 a widget.
 */
public interface ItemWithSubKind {
    int getSubKind();
}
