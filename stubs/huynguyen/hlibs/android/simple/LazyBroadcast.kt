// Stand-in for the maker's helper library huynguyen.hlibs (not served): only what the app calls.
package huynguyen.hlibs.android.simple

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class LazyBroadcast(private val block: (Intent?) -> Unit) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) = block(intent)
}
