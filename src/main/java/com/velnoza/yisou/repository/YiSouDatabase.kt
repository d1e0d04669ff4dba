package com.velnoza.yisou.repository

import androidx.room.RoomDatabase
import app.data.dao.FavoriteDao
import app.core.main.dao.FavoriteItemDao
import app.data.dao.HistoryDao
import app.data.dao.SourceDao

/**
 * Accessor names differ from their DAO types: cacheDao returns HistoryDao, historyDao returns
 * FavoriteDao, and favoriteDao returns FavoriteItemDao.
 */
abstract class YiSouDatabase : RoomDatabase() {
    abstract fun searchDao(): SourceDao
    abstract fun cacheDao(): HistoryDao
    abstract fun historyDao(): FavoriteDao
    abstract fun favoriteDao(): FavoriteItemDao
}
