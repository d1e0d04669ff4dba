/*
 * Adds two log tables: search_error rows tie a cloudID, text and page to a code; cloud_url_error
 * rows tie an href to a code.
 */
package app.data.dao

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class SearchErrorTableMigration (startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // AUTOINCREMENT ids never reuse a value, even after rows are deleted.
        database.execSQL("CREATE TABLE IF NOT EXISTS `search_error` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `cloudID` INTEGER NOT NULL, `text` TEXT NOT NULL, `page` INTEGER NOT NULL, `code` INTEGER NOT NULL, `createTime` INTEGER NOT NULL)")
        database.execSQL("CREATE TABLE IF NOT EXISTS `cloud_url_error` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `href` TEXT NOT NULL, `code` INTEGER NOT NULL, `createTime` INTEGER NOT NULL)")
    }
}
