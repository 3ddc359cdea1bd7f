/*
 * Room entity for one stored notification; Room assigns id on insert, cid groups rows and type 1
 * marks important ones.
 */
package com.zalroria.antigoo.Dao

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class NotifyData (
    val uid : String,
    val title : String?,
    val text : String?,
    val app : String?,
    val action : String?,
    val image : String?,
    val type : Int,
    val icon : String?,
    val cid: Long
){
    @PrimaryKey(autoGenerate = true)
    var id : Int = 0

}
