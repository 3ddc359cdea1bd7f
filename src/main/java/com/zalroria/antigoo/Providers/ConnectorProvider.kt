/*
 * Hands a device identity to callers of getType: a URI with the push-token prefix gets the stored
 * Firebase token if present, else a random signature. Other provider operations return null or
 * zero. The signature lives in default shared preferences and is cached in the companion once
 * loaded.
 */
package com.zalroria.antigoo.Providers

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import androidx.preference.PreferenceManager
import com.zalroria.antigoo.ConfigManage
import huynguyen.hlibs.android.helper.Random

class ConnectorProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        // Loads the signature early so the context-free getSig() already has a value.
        if(context !=null ) getSig(context!!)
        return false
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        val str = uri.toString()
        if (str.startsWith("content://zalroria.push?token")) {
            if (context!=null ){
                // An empty string means no token has been stored.
                val firebase = ConfigManage(context!!).getString("DEVICE_FIREBASE_TOKEN")
                return if (firebase != "") {
                    "::firebase::$firebase"
                } else {
                    "::zalroria::${getSig()}"
                }
            }
            return "::zalroria::${getSig()}"
        }
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }


    companion object{
        private var mSig : String? = null
        /**
         * A null or empty cache triggers a preferences read; a missing key yields a new
         * 256-character random string, saved with apply.
         */
        fun getSig (context: Context) : String?{
            if (mSig == null || "" == mSig) {
                val pref = PreferenceManager.getDefaultSharedPreferences(context)
                mSig = pref.getString("drm_key", "")
                if ("" == mSig) {
                    mSig = Random.getRandomString(256)
                    pref.edit().putString("drm_key", mSig).apply()
                }
            }
            return mSig
        }
        /**
         * Returns only the cache, which stays null until getSig(context) has run in this process.
         */
        fun getSig () : String? = mSig
    }

}
