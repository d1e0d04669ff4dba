/*
 * Room row in table source_cloud, keyed by cloudID, with a name and an integer orderNum.
 */
package app.data.dao

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "source_cloud")
data class CloudSourceEntity(
    @PrimaryKey val cloudID: Int,
    @ColumnInfo(name = "name") @JvmField val name: String,
    @ColumnInfo(name = "orderNum") @JvmField val orderNum: Int
)
