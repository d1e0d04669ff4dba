/*
 * Room row in table forbidden; the text itself is the key.
 */
package app.data.dao

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "forbidden")
class ForbiddenEntity(@PrimaryKey @JvmField val text: String)
