package app.data.dao

import androidx.room.Dao

/**
 * Cloud and magnet sources and forbidden words, served by SourceDaoImpl.
 */
@Dao
interface SourceDao {
    fun getCloudSources(): List<CloudSourceEntity>
    fun getMagnetSources(): List<MagnetSourceEntity>
    fun getForbiddenWords(): List<ForbiddenEntity>
    fun saveCloudSources(list: List<CloudSourceEntity>)
    fun saveMagnetSources(list: List<MagnetSourceEntity>)
    fun clearCloudSources()
    fun clearMagnetSources()
}
