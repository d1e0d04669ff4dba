package app.data.dao

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Gives Room a path from v1 to v2 without changing the schema.
 */
class NoOpMigration(v1: Int, v2: Int) : Migration(v1, v2) {
    override fun migrate(database: SupportSQLiteDatabase) {

    }
}
