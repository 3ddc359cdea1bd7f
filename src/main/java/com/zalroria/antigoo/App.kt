/*
 * Keeps one lazily built Room database for the whole process and copies three switches from the
 * default shared preferences into static flags when the process starts; ActivitySettings calls
 * loadSettings again on pause, so the flags follow later edits.
 */
package com.zalroria.antigoo

import android.app.Application
import android.content.Context
import androidx.preference.PreferenceManager
import androidx.room.Room
import com.zalroria.antigoo.Dao.AppDatabase

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        loadSettings(this)
    }

    companion object {
        var INAPP_NOTIFY = true
        var HIDE_NAV = false
        private var database: AppDatabase? = null

        /** The one database; callers use it on the thread they run on, the main thread included. */
        @Synchronized
        fun db(context: Context): AppDatabase {
            // Synchronized, so two first callers cannot build two databases; applicationContext
            // keeps the database from holding on to an activity.
            if (database == null) {
                database = Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "notify-data")
                    .allowMainThreadQueries().build()
            }
            return database!!
        }

        /** The flags of the settings screen (res/xml/settings.xml). */
        fun loadSettings(context: Context) {
            val pref = PreferenceManager.getDefaultSharedPreferences(context)
            ConfigManage.foreFullscreen = pref.getBoolean("fullscreen", false)
            HIDE_NAV = pref.getBoolean("hide_nav", false)
            INAPP_NOTIFY = pref.getBoolean("inapp_notify", true)
        }
    }
}
