package unnamed;

/**
 * Accessor for stored folder positions, declared by DataBase.
 */
public interface FolderPositionDao {
}
