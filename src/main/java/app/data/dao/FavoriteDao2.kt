package app.data.dao

import androidx.room.Dao

/**
 * Room DAO that declares no queries, so it exposes no operations.
 */
@Dao
interface FavoriteDao2 {

}
