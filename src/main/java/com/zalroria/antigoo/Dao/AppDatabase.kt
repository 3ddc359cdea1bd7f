/*
 * Room database of NotifyData rows at schema version 1, reached through notifyDataDao.
 */
package com.zalroria.antigoo.Dao

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [NotifyData::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun notifyDataDao(): NotifyDataDao
}
