/*
 * Room row in table hotSearch, keyed by its text, with an integer orderNum.
 */
package app.data.dao

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "hotSearch")
data class HotSearchEntity(
    @PrimaryKey @JvmField val text: String,
    @ColumnInfo(name = "orderNum") @JvmField val orderNum: Int,
)
