package unnamed;

/**
 * The folders' store. AppComponents builds it; nothing reads or writes folders through it yet.
 */
public class FolderStore {
}
