package unnamed;

/**
 * Accessor for stored icon positions, declared by DataBase.
 */
public interface IconPositionDao {
}
