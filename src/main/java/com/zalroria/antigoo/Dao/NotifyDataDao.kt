/*
 * Room access for NotifyData rows: read all, insert, and delete singly, entirely, by cid, or by
 * type.
 */
package com.zalroria.antigoo.Dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface NotifyDataDao {
    @Query("SELECT * FROM NotifyData")
    fun getAll(): List<NotifyData>

    @Insert
    fun insert(item : NotifyData)

    @Insert
    fun insertAll(vararg item : NotifyData)

    @Delete
    fun delete(item: NotifyData)

    @Query("DELETE FROM NotifyData")
    fun deleteAll()

    @Query("DELETE FROM NotifyData WHERE cid=:cid")
    fun deleteCid(cid : Long)

    /**
     * Every row whose type is not 1 goes, so only type 1 rows remain.
     */
    @Query("DELETE FROM NotifyData WHERE type != 1")
    fun deleteUnimportant()
}
