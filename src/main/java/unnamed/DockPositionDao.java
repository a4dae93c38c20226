package unnamed;

/**
 * Accessor for stored dock positions, declared by DataBase.
 */
public interface DockPositionDao {
}
