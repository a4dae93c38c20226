package unnamed;

/**
 * Base of the declared position database (savesystem.sql.DataBase); the app's store itself is
 * BackgroundTasks.
 */
public abstract class BaseDatabase {
}
