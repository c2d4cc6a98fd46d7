/*
 * Rejects every downgrade by throwing a DatabaseException that names both versions.
 */
package database;

import storage.Database;

public class DatabaseDowngrader {

    public void onDowngrade(Database db, int oldVersion, int newVersion) {
        throw new DatabaseException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
    }
}
