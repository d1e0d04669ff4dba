package app.data.dao

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class CloudToSourceMigration (v1: Int, v2: Int) : Migration(v1, v2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        val db = database as SupportSQLiteDatabase
        // Rename keeps existing rows and fails if no table named cloud exists.
        db.execSQL("alter table cloud rename to source_cloud")
        // Columns must match MagnetSourceEntity.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `source_magnet` (`sourceID` INTEGER NOT NULL, " +
                    "`name` TEXT NOT NULL, " +
                    "`orderNum` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`sourceID`))"
        )
    }
}
