/*
 * Room row in table history; the search text is the key, so one row per text.
 */
package app.data.dao

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "history")
data class HistoryEntity(
    @PrimaryKey @JvmField val history: String,
    @ColumnInfo(name = "createTime") @JvmField val createTime: Long,
)
