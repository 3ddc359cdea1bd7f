// Stand-in for the maker's helper library huynguyen.hlibs (not served): only what the app calls.
package huynguyen.hlibs.android

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.core.content.ContextCompat

object HContext {
    fun startBackgroudService(context: Context, intent: Intent) {
        context.startService(intent)
    }

    /** Receives broadcasts sent with Context.sendBroadcast, the app's own included. */
    fun registerGlobalBroadcast(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
    }

    fun DrawableCompat(context: Context, id: Int): Drawable? = ContextCompat.getDrawable(context, id)
}
