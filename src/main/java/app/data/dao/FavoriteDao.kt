/*
 * Declares favorite access. Reads return observable LiveData. A single cloud favorite is keyed by
 * href and a single magnet favorite by title plus magnet, and the value of either lookup may be
 * null.
 */
package app.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao

/**
 * Favorite cloud and magnet items, served by FavoriteDaoImpl.
 */
@Dao
interface FavoriteDao {
    fun getFavoriteClouds(): LiveData<List<CloudItemRecord>>
    fun getFavoriteMagnets(): LiveData<List<MagnetItemRecord>>
    fun getFavoriteCloud(href: String): LiveData<CloudItemRecord?>
    fun getFavoriteMagnet(title: String, magnet: String): LiveData<MagnetItemRecord?>
    fun saveFavoriteCloud(record: CloudItemRecord)
    fun saveFavoriteMagnet(record: MagnetItemRecord)
    fun deleteFavoriteCloud(href: String)
    fun deleteFavoriteMagnet(title: String, magnet: String)
}
