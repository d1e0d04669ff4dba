/*
 * Rebuilds the favorite table once more, with cloudUrl as a required text column placed after
 * type.
 */
package app.data.dao

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class FavoriteTableMigrationV3 (startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Stored favorites are discarded here, so users lose them on this upgrade step.
        database.execSQL("drop table IF EXISTS `favorite`")
        // cloudUrl is NOT NULL with no default, so every later insert must supply it; href stays
        // the primary key.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `favorite` (`createTime` INTEGER NOT NULL, " +
                    "`title` TEXT NOT NULL, " +
                    "`href` TEXT NOT NULL, " +
                    "`size` TEXT NOT NULL, " +
                    "`time` TEXT NOT NULL, " +
                    "`source` TEXT NOT NULL, " +
                    "`type` INTEGER NOT NULL, " +
                    "`cloudUrl` TEXT NOT NULL, " +
                    "PRIMARY KEY(`href`))"
        )
    }
}
