/*
 * Builds a CREATE INDEX IF NOT EXISTS statement from an index name, a table name and an optional
 * column list, joining the names into the SQL exactly as given.
 */
package database

abstract class SqliteIndexes {
    companion object {
        fun buildIndexSql(
            indexName: String,
            tableName: String,
            indexColumns: List<String>?,
        ): String? {
            if (tableName.isEmpty()) {
                return null
            }
            val sb = StringBuilder()
            sb.append("CREATE INDEX IF NOT EXISTS $indexName ON $tableName")
            // Null or empty columns drop the parenthesized list, while ["a", "b"] on table t gives
            // "... ON t(a, b)".
            if (!indexColumns.isNullOrEmpty()) {
                sb.append("(")
                indexColumns.forEachIndexed { index, it ->
                    if (index == 0) {
                        sb.append(it)
                    } else {
                        sb.append(", $it")
                    }
                }
                sb.append(")")
            }
            return sb.toString()
        }
    }
}
