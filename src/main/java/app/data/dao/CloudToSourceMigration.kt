/*
 * Moves the cloud sources table to its entity name, source_cloud, and creates an empty
 * source_magnet table shaped like MagnetSourceEntity.
 */
package app.data.dao

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class CloudToSourceMigration (startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Renaming rather than recreating keeps the stored cloud source rows.
        database.execSQL("alter table cloud rename to source_cloud")
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `source_magnet` (`sourceID` INTEGER NOT NULL, " +
                    "`name` TEXT NOT NULL, " +
                    "`orderNum` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`sourceID`))"
        )
    }
}
