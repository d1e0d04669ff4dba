package app.data.dao

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class CloudTableMigration (v1: Int, v2: Int) : Migration(v1, v2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        val db = database as SupportSQLiteDatabase
        // This is the table CloudToSourceMigration renames to source_cloud, so columns match
        // CloudSourceEntity.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `cloud` (`cloudID` INTEGER NOT NULL, " +
                    "`name` TEXT NOT NULL, " +
                    "`orderNum` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`cloudID`))"
        )
    }
}
