/*
 * Creates the history table with the columns and key that HistoryEntity maps.
 */
package app.data.dao

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class HistoryTableMigration (startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // IF NOT EXISTS makes this a no-op when the table is already there.
        database.execSQL("CREATE TABLE IF NOT EXISTS `history` (`history` TEXT NOT NULL, `createTime` INTEGER NOT NULL, PRIMARY KEY(`history`))")
    }
}
