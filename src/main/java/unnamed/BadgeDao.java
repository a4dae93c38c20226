package unnamed;

/**
 * Accessor for stored badges, declared by DataBase.
 */
public interface BadgeDao {
}
