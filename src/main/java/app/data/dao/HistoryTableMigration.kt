package app.data.dao

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class HistoryTableMigration (v1: Int, v2: Int) : Migration(v1, v2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        val db = database as SupportSQLiteDatabase
        // Columns must match HistoryEntity; IF NOT EXISTS keeps an existing table and rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS `history` (`history` TEXT NOT NULL, `createTime` INTEGER NOT NULL, PRIMARY KEY(`history`))")
    }
}
