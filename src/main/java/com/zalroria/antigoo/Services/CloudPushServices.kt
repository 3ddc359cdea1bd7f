/*
 * Handles start intents by action: clearing all or non-type-1 cached rows, asking the main screen
 * to reload, or removing one posted notification and its rows. For a Delete action the
 * notification id is mapped back to a cid through FirebaseReceiver.notificationIds. The companion
 * holds the action names, channel ids and a PendingIntent flag.
 */
package com.zalroria.antigoo.Services

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationManagerCompat
import com.zalroria.antigoo.App

/** The fallback push service: the cached list, deletes, and a posted notification's Delete action. */
class CloudPushServices : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, as from a sticky restart, matches no branch.
        when (intent?.action) {
            "action.get-cache" -> broadcastReload()
            "action.delete-all" -> App.db(this).notifyDataDao().deleteAll()
            "action.delete-unimportant" -> App.db(this).notifyDataDao().deleteUnimportant()
            ACT_DELETE -> {
                val notifyId = intent.getIntExtra("notifyId", 0)
                NotificationManagerCompat.from(this).cancel(notifyId)
                // Reverse lookup: the map's key is the cid and its value the notification id; the
                // first match wins.
                val cid = FirebaseReceiver.notificationIds.entries.firstOrNull { it.value == notifyId }?.key
                // With no match, no rows are deleted but the reload broadcast still goes out.
                if (cid != null) App.db(this).notifyDataDao().deleteCid(cid)
                broadcastReload()
            }
        }
        return START_STICKY
    }

    /** The open main screen reloads its list from the database. */
    private fun broadcastReload() {
        sendBroadcast(Intent("action-new-notify-data").putExtra("type", 2))
    }

    companion object {
        const val ACT_VIEW = "act-view"
        const val ACT_VIEW_DISMISS = "act-view-dismiss"
        const val ACT_DELETE = "act-delete"
        val CHANNEL_SERVICE = "arm-iot-service"
        val CHANNEL_PUSH = "push-channel"
        val CHANNEL_IMPORTANT = "important-channel"
        var notificationID = 10
        val FLAG = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_IMMUTABLE

    }
}
