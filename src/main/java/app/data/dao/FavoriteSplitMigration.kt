package app.data.dao

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class FavoriteSplitMigration (v1: Int, v2: Int) : Migration(v1, v2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        val db = database as SupportSQLiteDatabase
        // Rename keeps existing favorites, including cloudUrl, under favorite_cloud.
        db.execSQL("alter table favorite rename to favorite_cloud")
        // Keyed by createTime, so two magnet favorites with an equal createTime cannot both be
        // stored.
        db.execSQL(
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
