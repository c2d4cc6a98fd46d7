/*
 * Holds a database's name, schema version, table classes and downgrade handler. Both secondary
 * constructors set allowDowngrade to false; they differ only in whether the DatabaseDowngrader is
 * passed in or built by default.
 */
package app.database

import database.DatabaseDowngrader

class DatabaseConfig(
    val name: String,
    val version: Int,
    val tableClasses: Array<Class<*>>,
    val allowDowngrade: Boolean, // 允许降级
    val downgradeCallback: DatabaseDowngrader
) {
    constructor(dbName: String, version: Int, dbTableClasses: Array<Class<*>>) :
            this(dbName, version, dbTableClasses, false, DatabaseDowngrader())

    constructor(dbName: String, version: Int, dbTableClasses: Array<Class<*>>, mDowngradeCallback: DatabaseDowngrader) :
        this(dbName, version, dbTableClasses, false, mDowngradeCallback)
}
