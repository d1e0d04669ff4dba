/*
 * Creates the forbidden table matching ForbiddenEntity: one text column that is also the key.
 */
package app.data.dao

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class ForbiddenTableMigration (startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Because text is the primary key, each word can appear only once.
        database.execSQL("CREATE TABLE IF NOT EXISTS `forbidden` (`text` TEXT NOT NULL, PRIMARY KEY(`text`))")
    }
}
