// Stand-in for the maker's helper library huynguyen.hlibs (not served): only what the app calls.
package huynguyen.hlibs.android.inet

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

object Browser {
    /** Opens url in a browser tab (the Custom Tabs session extra); throws when nothing can show it. */
    fun startTab(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        val extras = Bundle()
        extras.putBinder("android.support.customtabs.extra.SESSION", null)
        intent.putExtras(extras)
        context.startActivity(intent)
    }

    fun openLink(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
