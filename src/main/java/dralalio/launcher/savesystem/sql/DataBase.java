/*
 * Declares an abstract database type, extending BaseDatabase, that exposes one accessor per kind
 * of stored data: badges and dock, folder, icon, page and widget positions. Concrete subclasses
 * supply the implementations.
 */
package dralalio.launcher.savesystem.sql;

import unnamed.BadgeDao;
import unnamed.BaseDatabase;
import unnamed.DockPositionDao;
import unnamed.FolderPositionDao;
import unnamed.IconPositionDao;
import unnamed.PagePositionDao;
import unnamed.WidgetPositionDao;

public abstract class DataBase extends BaseDatabase {
    public abstract BadgeDao badgeDao();

    public abstract DockPositionDao dockPositionDao();

    public abstract IconPositionDao iconPositionDao();

    public abstract PagePositionDao pagePositionDao();

    public abstract WidgetPositionDao widgetPositionDao();

    public abstract FolderPositionDao folderPositionDao();

}
