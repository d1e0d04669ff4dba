/*
 * Recreates both error tables so each row also records the app version code.
 */
package app.data.dao

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class SearchErrorTableMigrationV2 (startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // SQLite can only ALTER-add a NOT NULL column with a default, so the table is dropped and
        // its logged errors lost.
        database.execSQL("drop table if exists `search_error`")
        database.execSQL("CREATE TABLE IF NOT EXISTS `search_error` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `cloudID` INTEGER NOT NULL, `text` TEXT NOT NULL, `page` INTEGER NOT NULL, `code` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `appVersionCode` INTEGER NOT NULL)")
        // cloud_url_error is rebuilt the same way, so its old rows are discarded too.
        database.execSQL("drop table if exists `cloud_url_error`")
        // appVersionCode is NOT NULL without a default, so every insert must now supply it.
        database.execSQL("CREATE TABLE IF NOT EXISTS `cloud_url_error` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `href` TEXT NOT NULL, `code` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `appVersionCode` INTEGER NOT NULL)")
    }
}
