/*
 * Room row in table source_magnet; sourceID has no ColumnInfo, so the column takes that name.
 */
package app.data.dao

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "source_magnet")
data class MagnetSourceEntity(
    @PrimaryKey val sourceID: Int,
    @ColumnInfo(name = "name") @JvmField val name: String,
    @ColumnInfo(name = "orderNum") @JvmField val orderNum: Int
)
