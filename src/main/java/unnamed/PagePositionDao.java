package unnamed;

/**
 * Accessor for stored page positions, declared by DataBase.
 */
public interface PagePositionDao {
}
