package database

import android.database.sqlite.SQLiteException

/**
 * Database exception.
 */
class DatabaseException(error: String) : SQLiteException(error)
