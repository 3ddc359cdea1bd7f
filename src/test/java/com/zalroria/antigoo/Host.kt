package com.zalroria.antigoo

import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Looper
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.provider.FirebaseInitProvider
import com.zalroria.antigoo.Providers.ConnectorProvider
import com.zalroria.antigoo.Services.FirebaseReceiver
import com.zalroria.antigoo.ui.MainActivity
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

/** What Android does around the app here, for the tests and the start (AppStart). */
object Host {
    val app: App get() = RuntimeEnvironment.getApplication() as App
    val dao get() = App.db(app).notifyDataDao()
    val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /** A fresh process: no statics left from an earlier run, and the providers created at start. */
    fun start() {
        FirebaseApp.clearInstancesForTest()
        for ((type, field) in listOf(App::class.java to "database", FirebaseMessaging::class.java to "store",
                ConnectorProvider::class.java to "mSig")) {
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        MainActivity.isFirebasePush = false
        FirebaseReceiver.notificationIds.clear()
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "${app.packageName}.firebaseinitprovider")
        Robolectric.setupContentProvider(ConnectorProvider::class.java, "zalroria.push")
    }

    /** The token FCM gave this device earlier, in the Firebase client's own cache. */
    fun cacheFcmToken(token: String) {
        File(app.noBackupFilesDir, "com.google.android.gms.appid-no-backup").createNewFile()
        val entry = JSONObject().put("token", token).put("appVersion", "1").put("timestamp", System.currentTimeMillis())
        app.getSharedPreferences("com.google.android.gms.appid", 0).edit()
            .putString("|T|" + app.getString(R.string.gcm_defaultSenderId) + "|*", entry.toString()).commit()
    }

    fun launchMain(action: String? = null): ActivityController<MainActivity> {
        val intent = Intent(Intent.ACTION_MAIN).setClass(app, MainActivity::class.java)
        if (action != null) intent.action = action
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).create()
        if (!controller.get().isFinishing) controller.start().postCreate(null).resume().visible()
        settle()
        return controller
    }

    /** A data message as FCM hands it to the app. */
    fun push(payload: String) {
        Robolectric.buildService(FirebaseReceiver::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("antigoo@fcm").addData("payload", payload).build())
        settle(300)
    }

    /** Runs the main looper for a while, so worker threads and Firebase's tasks can finish. */
    fun settle(millis: Long = 1200) = waitUntil(millis) { false }

    fun waitUntil(millis: Long = 5000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    /** Every activity the app started since the last call. */
    fun startedActivities(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    fun startedServices(): List<Intent> = generateSequence { shadowOf(app).nextStartedService }.toList()

    /** Runs the services the app started, as Android would; hands back their intents. */
    fun runStartedServices(): List<Intent> = startedServices().onEach {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(it.component!!.className) as Class<Service>
        Robolectric.buildService(type, it).create().startCommand(0, 1)
        settle(300)
    }
}
