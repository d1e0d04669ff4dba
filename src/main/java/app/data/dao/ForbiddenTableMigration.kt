package app.data.dao

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class ForbiddenTableMigration (v1: Int, v2: Int) : Migration(v1, v2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        val db = database as SupportSQLiteDatabase
        // IF NOT EXISTS leaves an existing forbidden table and its rows untouched.
        db.execSQL("CREATE TABLE IF NOT EXISTS `forbidden` (`text` TEXT NOT NULL, PRIMARY KEY(`text`))")
    }
}
