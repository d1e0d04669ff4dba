/*
 * Adds the `cloud` table, whose columns match CloudSourceEntity, for databases upgrading across
 * this version pair.
 */
package app.data.dao

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class CloudTableMigration (startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // IF NOT EXISTS lets this run without error when the table is already present;
        // CloudToSourceMigration renames it to source_cloud.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `cloud` (`cloudID` INTEGER NOT NULL, " +
                    "`name` TEXT NOT NULL, " +
                    "`orderNum` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`cloudID`))"
        )
    }
}
