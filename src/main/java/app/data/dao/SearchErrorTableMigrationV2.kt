package app.data.dao

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class SearchErrorTableMigrationV2 (v1: Int, v2: Int) : Migration(v1, v2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        val db = database as SupportSQLiteDatabase
        // Drop first, or IF NOT EXISTS would keep the old table without appVersionCode; its rows
        // are discarded.
        db.execSQL("drop table if exists `search_error`")
        db.execSQL("CREATE TABLE IF NOT EXISTS `search_error` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `cloudID` INTEGER NOT NULL, `text` TEXT NOT NULL, `page` INTEGER NOT NULL, `code` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `appVersionCode` INTEGER NOT NULL)")
        // Same drop-then-create for cloud_url_error, whose rows are likewise discarded.
        db.execSQL("drop table if exists `cloud_url_error`")
        db.execSQL("CREATE TABLE IF NOT EXISTS `cloud_url_error` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `href` TEXT NOT NULL, `code` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `appVersionCode` INTEGER NOT NULL)")
    }
}
