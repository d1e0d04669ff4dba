package com.velnoza.yisou.repository

import androidx.room.RoomDatabase
import app.data.dao.FavoriteDao
import app.data.dao.HistoryDao
import app.data.dao.HotSearchDao
import app.data.dao.SourceDao

/**
 * Accessor names differ from their DAO types: cacheDao returns HotSearchDao, historyDao returns
 * FavoriteDao, and favoriteDao returns HistoryDao.
 */
abstract class YiSouDatabase : RoomDatabase() {
    abstract fun searchDao(): SourceDao
    abstract fun cacheDao(): HotSearchDao
    abstract fun historyDao(): FavoriteDao
    abstract fun favoriteDao(): HistoryDao
}
