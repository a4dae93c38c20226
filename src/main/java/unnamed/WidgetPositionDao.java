package unnamed;

/**
 * Accessor for stored widget positions, declared by DataBase.
 */
public interface WidgetPositionDao {
}
