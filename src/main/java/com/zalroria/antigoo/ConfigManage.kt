/*
 * Wraps the default shared preferences with string reads and writes and three named string
 * properties, while the static foreFullscreen flag is filled by App.loadSettings.
 */
package com.zalroria.antigoo

import android.content.Context
import androidx.preference.PreferenceManager

/** The app's preferences; a value that is not set reads "". */
class ConfigManage(context: Context) {
    private val pref = PreferenceManager.getDefaultSharedPreferences(context)

    fun getString(key: String): String = pref.getString(key, "") ?: ""

    fun setString(key: String, value: String) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        pref.edit().putString(key, value).apply()
    }

    /** The push token saved on this device. */
    var diskBaseToken: String
        get() = getString("DEVICE_FIREBASE_TOKEN")
        set(value) = setString("DEVICE_FIREBASE_TOKEN", value)

    var syncToken: String
        get() = getString("SYNC_TOKEN")
        set(value) = setString("SYNC_TOKEN", value)

    var deviceName: String
        get() = getString("DEVICE_NAME")
        set(value) = setString("DEVICE_NAME", value)

    companion object {
        var foreFullscreen = false
    }
}
