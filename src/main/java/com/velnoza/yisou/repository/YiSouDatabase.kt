/*
 * An abstract Room database that hands out the four data access objects for sources, hot searches,
 * favorites and history.
 */
package com.velnoza.yisou.repository

import androidx.room.RoomDatabase
import app.data.dao.FavoriteDao
import app.data.dao.HistoryDao
import app.data.dao.HotSearchDao
import app.data.dao.SourceDao

abstract class YiSouDatabase : RoomDatabase() {
    abstract fun sourceDao(): SourceDao
    abstract fun hotSearchDao(): HotSearchDao
    abstract fun favoriteDao(): FavoriteDao
    abstract fun historyDao(): HistoryDao
}
