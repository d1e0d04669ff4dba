/*
 * Declares HistoryEntity calls; getHistory returns LiveData, so callers observe the list instead
 * of reading once.
 */
package app.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao

/**
 * Search history, served by HistoryDaoImpl.
 */
@Dao
interface HistoryDao {
    fun getHistory(): LiveData<List<HistoryEntity>>
    fun saveHistory(history: HistoryEntity)
    fun clearHistory()
}
