/*
 * Reads hot searches as observable LiveData, and writes them as a whole list or clears them.
 */
package app.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao

/**
 * Hot searches, served by HotSearchDaoImpl.
 */
@Dao
interface HotSearchDao {
    fun getHotSearches(): LiveData<List<HotSearchEntity>>
    fun saveHotSearch(list: List<HotSearchEntity>)
    fun clearHotSearch()
}
