/*
 * Turns Firebase Cloud Messaging data messages into stored records and system notifications. The
 * JSON held in the "payload" data field is routed by its "type": 21 wipes every stored record and
 * notification, 20 removes one by "cid", and any other value stores a NotifyData row and posts a
 * notification. Each change is also announced with an "action-new-notify-data" broadcast. Posting
 * runs in stages: showPushNotifcation may fetch and shrink a picture, a show*Notification method
 * may fetch a large icon, and a build* method assembles and posts it. Posted ids come from the
 * shared CloudPushServices.notificationID counter and are recorded per cid in notificationIds so a
 * later type 20 can cancel them.
 */
package com.zalroria.antigoo.Services

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.core.graphics.drawable.toBitmap

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zalroria.antigoo.App
import com.zalroria.antigoo.ConfigManage
import com.zalroria.antigoo.Dao.NotifyData
import com.zalroria.antigoo.R
import com.zalroria.antigoo.ui.LaunchActivity

import huynguyen.hlibs.android.Web
import huynguyen.hlibs.android.helper.Ui
import huynguyen.hlibs.android.systems.Systems

import org.json.JSONObject

class FirebaseReceiver : FirebaseMessagingService() {
    /**
     * Persists each refreshed registration token under DEVICE_FIREBASE_TOKEN so other code can
     * read it later through ConfigManage.
     */
    override fun onNewToken(token: String) {
        val cfg = ConfigManage(this)
        cfg.setString("DEVICE_FIREBASE_TOKEN", token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.e(packageName, remoteMessage.data.toString())
        // A message with no "payload" key becomes "{}", which has no "type" and so is ignored. A
        // payload that is not valid JSON makes the JSONObject constructor throw.
        val data = remoteMessage.data["payload"] ?: "{}"
        val json = JSONObject(data)
        // Only messages that carry a "type" field are acted on; any other message is logged and
        // dropped.
        val type: Int? = if (json.has("type")) json.getInt("type") else null
        if (type != null) {
            // 21 clears every stored notification, 20 dismisses a single one by cid
            if (type == 21) {
                App.db(this).notifyDataDao().deleteAll()
                NotificationManagerCompat.from(this).cancelAll()
                broadcastNotify()
            } else if (json.optInt("type", 0) == 20) {
                val cid = json.optLong("cid")
                App.db(this).notifyDataDao().deleteCid(cid)
                // The notification id comes from the in-memory map filled when the notification
                // was posted. If this cid was never posted by the current process, the lookup
                // falls back to id 0.
                NotificationManagerCompat.from(this).cancel(notificationIds[cid] ?: 0)
                broadcastDismiss(cid)
            } else {
                // getLong("cid") throws when "cid" is missing or not numeric, so in that case the
                // row is neither stored nor shown.
                val n = NotifyData(
                        json.optString("cid"),
                        json.optString("title"),
                        json.optString("text"),
                        json.optString("app"),
                        json.optString("action"),
                        json.optString("image"),
                        json.optInt("type", 0),
                        json.optString("icon"),
                        json.getLong("cid"))
                App.db(this).notifyDataDao().insert(n)
                broadcastNotify(json)
                // The payload's "type" is passed as the channel argument: 1 selects the important
                // channel and 2 selects high priority. For example, type 2 goes to the push
                // channel at PRIORITY_HIGH.
                showPushNotifcation(
                        json,
                        json.optString("title"),
                        json.optString("text"),
                        json.optString("app"),
                        json.optString("icon"),
                        json.optString("image"),
                        json.optInt("type"),
                        json.optLong("cid"))
            }

        }

    }

    /**
     * Broadcast type 0 means everything was cleared and type 1 means a new item arrived. The
     * "data" extra holds the payload JSON, or the string "null" when no object is passed.
     */
    fun broadcastNotify(data: JSONObject? = null) {
        val intent = Intent("action-new-notify-data")
        intent.putExtra("data", data.toString())
        intent.putExtra("type", if (data == null) 0 else 1)
        sendBroadcast(intent)
    }

    /**
     * Broadcast type 2 reports one dismissal; its data is a small JSON object carrying only the
     * cid, e.g. {"cid":42}.
     */
    fun broadcastDismiss(cid: Long) {
        val intent = Intent("action-new-notify-data")
        intent.putExtra("type", 2)
        val json = JSONObject()
        json.put("cid", cid)
        intent.putExtra("data", json.toString())
        sendBroadcast(intent)
    }

    fun showPushNotifcation(json: JSONObject, title: String,
                            text: String, app: String,
                            icon: String, image: String,
                            type: Int, cid: Long) {
        // A picture is fetched only when an image URL is present and Systems.isOS10() is false;
        // otherwise a big-text notification is used.
        if (image != "" && !Systems.isOS10()) {
            Web(image).File { data ->
                var bitmap: Bitmap? = null
                // An empty download leaves bitmap null. decodeByteArray also returns null for
                // bytes it cannot decode, so both cases fall back to big text.
                if (data.isNotEmpty()) {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                }
                Ui.r {
                    if (bitmap != null) {
                        val matrix = Matrix()
                        // CENTER keeps the aspect ratio while fitting the picture inside 128x128,
                        // so a 512x256 image is scaled by 0.25 to 128x64.
                        matrix.setRectToRect(
                                RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()),
                                RectF(0f, 0f, 128f, 128f),
                                Matrix.ScaleToFit.CENTER
                        )
                        val b = Bitmap.createBitmap(
                                bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true
                        )
                        // Only the scaled bitmap b is passed on. For a 128x128 image the scale
                        // is identity and createBitmap returns the source itself, so it is kept.
                        if (b !== bitmap) bitmap.recycle()
                        showImageNotification(json, title, text, app, icon, b, type, cid)
                    } else {
                        showBigTextNotification(json, title, text, app, icon, type, cid)
                    }
                }
            }
        } else {
            showBigTextNotification(json, title, text, app, icon, type, cid)
        }
    }

    /**
     * Sets the large icon from a downloaded image when one can be obtained; the already scaled
     * picture is passed through unchanged.
     */
    fun showImageNotification(json: JSONObject, title: String,
                              text: String, app: String,
                              icon: String, image: Bitmap,
                              channel: Int, cid: Long) {
        if (icon != "") {
            Web(icon).File { data ->
                var bitmap: Bitmap? = null
                if (data.isNotEmpty()) {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                }
                Ui.r {
                    if (bitmap != null) {
                        buildImageNotification(json, title, text, app, bitmap, image, channel, cid)
                    } else {
                        buildImageNotification(json, title, text, app, null, image, channel, cid)
                    }
                }
            }
        } else {
            buildImageNotification(json, title, text, app, null, image, channel, cid)
        }
    }

    /**
     * Mirrors showImageNotification for notifications without a picture. An icon that is missing,
     * empty or undecodable produces a null large icon.
     */
    fun showBigTextNotification(json: JSONObject, title: String,
                                text: String, app: String,
                                icon: String, channel: Int, cid: Long) {
        if (icon != "") {
            Web(icon).File {
                var bitmap: Bitmap? = null
                if (it.isNotEmpty()) {
                    bitmap = BitmapFactory.decodeByteArray(it, 0, it.size)
                }
                Ui.r {
                    if (bitmap != null) {
                        buildBigTextNotification(json, title, text, app, bitmap, channel, cid)
                    } else {
                        buildBigTextNotification(json, title, text, app, null, channel, cid)
                    }
                }
            }
        } else {
            buildBigTextNotification(json, title, text, app, null, channel, cid)
        }
    }

    /**
     * The app argument does not affect the result; only type 1 maps to the important channel.
     */
    fun getChannelName(type: Int, app: String): String {
        if (type == 1) {
            return CloudPushServices.CHANNEL_IMPORTANT
        }
        return CloudPushServices.CHANNEL_PUSH
    }

    fun getChannelProperty(channel: Int): Int {
        if (channel == 2) {
            return NotificationCompat.PRIORITY_HIGH
        }
        return NotificationCompat.PRIORITY_DEFAULT
    }

    /**
     * Maps the instagram.* pseudo-apps to the Instagram package name so its installed icon can be
     * looked up. Any other value is returned unchanged as a package name.
     */
    fun updateIconGroup(app: String): String {
        when (app) {
            "instagram.direct", "instagram.post", "instagram.story" -> {
                return "com.instagram.android"
            }
            else -> {
                return app
            }
        }
    }

    /**
     * Synchronized on this instance so that the read, notify and increment of the shared
     * notificationID counter and pendingIntentId are not interleaved by two concurrent builds.
     */
    @Synchronized
    private fun buildImageNotification(json: JSONObject, title: String, text: String, app: String,
                                       icon: Bitmap?, bitmap: Bitmap, channel: Int, cid: Long) {
        try {
            // Each PendingIntent gets a fresh request code. Without it, intents that differ only
            // in extras would match the same PendingIntent and could share one set of extras.
            ++pendingIntentId
            val intentDismiss = Intent(this, CloudPushServices::class.java)
            intentDismiss.action = CloudPushServices.ACT_DELETE
            intentDismiss.putExtra("id", json.optString("id"))
            // notifyId is the id this notification is about to be posted under, because the
            // counter is only advanced after notify.
            intentDismiss.putExtra("notifyId", CloudPushServices.notificationID)
            val pDismiss =
                PendingIntent.getService(this, pendingIntentId, intentDismiss, CloudPushServices.FLAG)
            val notification = NotificationCompat.Builder(this, getChannelName(channel, app))
                .setContentTitle(if (Systems.isOS10()) text else title)
                .setContentText(text)
                .setPriority(getChannelProperty(channel))
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(getAppIcon(app))
            // On SDK levels up to O with channel 2, the default notification sound is also played
            // directly, in addition to the builder's sound setting.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O && channel == 2) {
                val r = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                r.play()
            }
            notification.setGroup(app)
            notification.setCategory(NotificationCompat.CATEGORY_SOCIAL)
            notification.color = Color.WHITE
            notification.setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap))
            // Content and "Open" actions are added only when the payload has a non-empty "target".
            // In that case this method advances pendingIntentId three times in total.
            if (json.optString("target") != "") {
                val target = json.optString("target")
                ++pendingIntentId
                val intentContent = Intent(this, LaunchActivity::class.java)
                intentContent.action = CloudPushServices.ACT_VIEW
                intentContent.putExtra("id", json.optString("id"))
                intentContent.putExtra("notifyId", CloudPushServices.notificationID)
                intentContent.putExtra("target", target)
                notification.setContentIntent(
                    PendingIntent.getActivity(this, pendingIntentId,
                        intentContent, CloudPushServices.FLAG)
                )
                val intentOpen = Intent(this, LaunchActivity::class.java)
                ++pendingIntentId
                intentOpen.action = CloudPushServices.ACT_VIEW
                intentOpen.putExtra("id", json.optString("id"))
                intentOpen.putExtra("notifyId", CloudPushServices.notificationID)
                intentOpen.putExtra("target", target)
                notification.addAction(R.drawable.img_open_link, "Open", PendingIntent.getActivity(this, pendingIntentId,
                    intentOpen, CloudPushServices.FLAG))

            }
            // The "Delete" action is always attached and starts CloudPushServices with ACT_DELETE
            // and the payload's "id".
            notification.addAction(R.drawable.img_cancel, "Delete", pDismiss)
            if (icon != null) {
                notification.setLargeIcon(icon)
            }
            // Only apps without a bundled icon (ic_null_notify) try the installed app's launcher
            // icon, rendered at 48x48. For example, "instagram.story" looks up
            // com.instagram.android. If the package is not installed, the exception is caught and
            // the bundled icon stays.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && getAppIcon(app) == R.drawable.ic_null_notify
            ) {
                try {
                    val realApp = updateIconGroup(app)
                    val d = packageManager.getApplicationIcon(realApp)
                    val b = d.toBitmap(48, 48, Bitmap.Config.ARGB_8888)
                    notification.setSmallIcon(IconCompat.createWithBitmap(b))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            val notificationManager = NotificationManagerCompat.from(this)
            notificationManager.notify(CloudPushServices.notificationID, notification.build())
            // Recording the id under this cid is what lets a later type 20 message cancel this
            // exact notification.
            notificationIds[cid] = CloudPushServices.notificationID
            CloudPushServices.notificationID++
        } catch (e: Exception) {
            e.printStackTrace()
            // On failure with a large icon, the build is retried once without it. The retry passes
            // null, so a second failure does not recurse again.
            if (icon != null) {
                buildImageNotification(json, title, text, app, null, bitmap, channel, cid)
            }
        }
    }

    /**
     * Known app keys map to bundled icons; any other key gets ic_null_notify, which the build
     * methods treat as a signal to try the installed app icon.
     */
    fun getAppIcon(app: String): Int {
        if (app == "email") return R.drawable.ic_email
        if (app == "tinhte") return R.drawable.ic_tinhte
        if (app == "rss") return R.drawable.ic_rss
        if (app == "com.twitter.android") return R.drawable.ic_tw
        if (app == "instagram.post") return R.drawable.ic_ig
        return R.drawable.ic_null_notify
    }

    /**
     * Same flow as buildImageNotification, but this variant is not auto-cancelled and has no
     * Delete action. Its content intent uses ACT_VIEW_DISMISS, while the Open action uses
     * ACT_VIEW.
     */
    @Synchronized
    fun buildBigTextNotification(json: JSONObject, title: String, text: String, app: String,
                                 icon: Bitmap?, channel: Int, cid: Long) {
        try {
            val notification = NotificationCompat.Builder(this, getChannelName(channel, app))
                .setContentTitle(if (Systems.isOS10()) text else title)
                .setContentText(text)
                .setPriority(getChannelProperty(channel))
                .setAutoCancel(false)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(getAppIcon(app))
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O && channel == 2) {
                val r = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                r.play()
            }
            notification.setGroup(app)
            notification.setCategory(NotificationCompat.CATEGORY_SOCIAL)
            notification.setStyle(NotificationCompat.BigTextStyle())
            // With a target, this method advances pendingIntentId twice: once for the content
            // intent and once for the Open action.
            if (json.optString("target") != "") {
                val target = json.optString("target")
                val intentOpenOnly = Intent(this, LaunchActivity::class.java)
                ++pendingIntentId
                intentOpenOnly.action = CloudPushServices.ACT_VIEW_DISMISS
                intentOpenOnly.putExtra("id", json.optString("id"))
                intentOpenOnly.putExtra("notifyId", CloudPushServices.notificationID)
                intentOpenOnly.putExtra("target", target)
                notification.setContentIntent(PendingIntent.getActivity(this, pendingIntentId, intentOpenOnly, CloudPushServices.FLAG))
                Log.e(packageName, "Create pending intent for id: ${CloudPushServices.notificationID}")
                val intentOpen = Intent(this, LaunchActivity::class.java)
                ++pendingIntentId
                intentOpen.action = CloudPushServices.ACT_VIEW
                intentOpen.putExtra("id", json.optString("id"))
                intentOpen.putExtra("notifyId", CloudPushServices.notificationID)
                intentOpen.putExtra("target", target)
                notification.addAction(R.drawable.img_open_link, "Open",
                    PendingIntent.getActivity(this, pendingIntentId, intentOpen, CloudPushServices.FLAG))
            }
            if (icon != null) {
                notification.setLargeIcon(icon)
            }

            // Exceptions from the icon lookup are swallowed here, so an unknown package simply
            // keeps ic_null_notify.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && getAppIcon(app) == R.drawable.ic_null_notify
            ) {
                try {
                    val realApp = updateIconGroup(app)
                    val d = packageManager.getApplicationIcon(realApp)
                    val b = d.toBitmap(48, 48, Bitmap.Config.ARGB_8888)
                    notification.setSmallIcon(IconCompat.createWithBitmap(b))
                } catch (e: Exception) {
                }
            }
            val notificationManager = NotificationManagerCompat.from(this)
            notificationManager.notify(CloudPushServices.notificationID, notification.build())
            notificationIds[cid] = CloudPushServices.notificationID
            Log.e(packageName, "Show notify id: ${CloudPushServices.notificationID}")
            CloudPushServices.notificationID++
        } catch (e: Exception) {
            e.printStackTrace()
            // As in the image variant, one retry without the large icon is made; it passes null,
            // so a second failure does not recurse again.
            if (icon != null) {
                buildBigTextNotification(json, title, text, app, null, channel, cid)
            }
        }
    }

    companion object {
        /**
         * Maps cid to posted notification id. It lives only in memory, so after the process
         * restarts earlier cids are no longer known and type 20 falls back to id 0.
         */
        val notificationIds: MutableMap<Long, Int> = mutableMapOf()
        /**
         * Request-code counter shared by all PendingIntents built in this process; it only ever
         * increases.
         */
        private var pendingIntentId = 1
    }
}
