/*
 * Rebuilds the favorite table from scratch, keyed by href and carrying cloudUrl and source text
 * columns.
 */
package app.data.dao

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class FavoriteTableMigration (startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Dropping first discards every stored favorite, because CREATE IF NOT EXISTS alone would
        // leave an old-shaped table in place.
        database.execSQL("drop table IF EXISTS `favorite`")
        // href is the primary key, so a second favorite with the same href collides with the
        // first.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `favorite` (`cloudUrl` TEXT NOT NULL, " +
                    "`createTime` INTEGER NOT NULL, " +
                    "`title` TEXT NOT NULL, " +
                    "`href` TEXT NOT NULL, " +
                    "`size` TEXT NOT NULL, " +
                    "`time` TEXT NOT NULL, " +
                    "`source` TEXT NOT NULL, " +
                    "`type` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`href`))"
        )
    }
}
