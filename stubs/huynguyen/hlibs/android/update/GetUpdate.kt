// Stand-in for the maker's helper library huynguyen.hlibs (not served): only what the app calls.
package huynguyen.hlibs.android.update

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import huynguyen.hlibs.android.Web
import huynguyen.hlibs.android.helper.Ui
import huynguyen.hlibs.android.inet.Browser
import org.json.JSONObject

/**
 * Update check. The published release is a JSON document {"version": "1.2", "url": "<download>"}
 * at the address in the app's preference [UPDATE_URL]; none set means no update.
 */
class GetUpdate private constructor() {
    private var version = ""
    private var url = ""

    /** callback(isUpdate, message) on the main thread; isUpdate when the published version is newer. */
    fun updateCheck(activity: Activity, callback: (Boolean?, String?) -> Unit) {
        val address = PreferenceManager.getDefaultSharedPreferences(activity).getString(UPDATE_URL, "") ?: ""
        if (address == "") return callback(false, null)
        val installed = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName ?: ""
        Web(address).File { data ->
            val release = try { JSONObject(String(data)) } catch (e: Exception) { JSONObject() }
            version = release.optString("version")
            url = release.optString("url")
            Ui.r { callback(isNewer(version, installed), version) }
        }
    }

    fun getUpdateVersion() = version

    /** Offers the download of the published version. */
    fun show(activity: Activity, appName: String) {
        AlertDialog.Builder(activity)
            .setTitle("$appName $version")
            .setMessage(url)
            .setPositiveButton("Download") { _, _ -> Browser.openLink(activity, url) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    companion object {
        const val UPDATE_URL = "update_url"

        fun Build() = GetUpdate()

        fun isNewer(published: String, installed: String): Boolean {
            val a = published.split('.').map { it.toIntOrNull() ?: 0 }
            val b = installed.split('.').map { it.toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(a.size, b.size)) {
                val d = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
                if (d != 0) return d > 0
            }
            return false
        }
    }
}
