/*
 * Keeps the existing favorites as favorite_cloud and adds an empty favorite_magnet table for the
 * other kind of favorite.
 */
package app.data.dao

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class FavoriteSplitMigration (startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // The rename keeps every existing favorite row; it fails if favorite_cloud already exists.
        database.execSQL("alter table favorite rename to favorite_cloud")
        // createTime is the primary key, so two favorites saved with the same createTime value
        // cannot both be stored.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `favorite_magnet` (`createTime` INTEGER NOT NULL, " +
                    "`title` TEXT NOT NULL, " +
                    "`href` TEXT NOT NULL, " +
                    "`size` TEXT NOT NULL, " +
                    "`time` TEXT NOT NULL, " +
                    "`type` INTEGER NOT NULL, " +
                    "`magnet` TEXT NOT NULL, " +
                    "PRIMARY KEY(`createTime`))"
        )
    }
}
