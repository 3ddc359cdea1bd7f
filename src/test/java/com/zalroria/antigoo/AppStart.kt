/*
 * Drives the app end to end inside Robolectric, configured by system properties: it resets the
 * host, seeds the token, sync token and update URL, launches the main screen, feeds pushes and
 * menu clicks, follows each started activity, then prints the screen's state. Services started by
 * the app run only when runStartedServices is called, so it is called before each step.
 */
package com.zalroria.antigoo

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import androidx.core.view.drawToBitmap
import androidx.preference.PreferenceManager
import org.json.JSONArray
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/**
 * The start (see the README), not a test: Robolectric plays the phone. It opens the main screen
 * (or a shortcut's -Daction), hands -Dpush payloads to FirebaseReceiver as FCM would, chooses the
 * -Dmenu items by title, then prints what the screen shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        // Must come first: it clears statics from an earlier run and creates the providers the app
        // reads at launch.
        Host.start()
        shadowOf(Host.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Seeded before launch, because the main screen checks the cached token while starting.
        System.getProperty("token")?.let { Host.cacheFcmToken(it) }
        System.getProperty("sync")?.let { ConfigManage(Host.app).syncToken = it }
        val prefs = PreferenceManager.getDefaultSharedPreferences(Host.app)
        System.getProperty("update")?.let { prefs.edit().putString("update_url", it).commit() }
        val controller = Host.launchMain(System.getProperty("action"))
        val main = controller.get()
        // A shortcut action makes the main screen finish during creation, so only the state it
        // changed is printed.
        if (main.isFinishing) {
            println("Finished at once: push mode ${prefs.getInt("conf_push_type", 1)}, master sync " +
                "${ContentResolver.getMasterSyncAutomatically()}, toast: ${ShadowToast.getTextOfLatestToast()}")
            return
        }
        val payloads = JSONArray(System.getProperty("push") ?: "[]")
        for (i in 0 until payloads.length()) {
            Host.runStartedServices()
            Host.push(payloads.get(i).toString())
        }
        val menu = main.bindingLayout.toolbar.menu
        // Recursive: a browser tab prints the fetched page, pauses and resumes the screen as if
        // the user came back, then reports what that return started; it stops once no more
        // activities were started.
        fun opened() {
            for (intent in Host.startedActivities()) {
                println("Opened: ${intent.component?.shortClassName ?: "${intent.action} ${intent.dataString}"}")
                if (intent.hasExtra("android.support.customtabs.extra.SESSION")) { // a browser tab: the user signs in, comes back
                    println("Browser shows: " + URL(intent.dataString).readText())
                    controller.pause().resume()
                    Host.settle()
                    opened()
                }
            }
        }
        opened()
        // An unset or empty property splits to a single blank entry, which the filter drops.
        for (title in System.getProperty("menu", "").split(',').filter { it.isNotBlank() }) {
            Host.runStartedServices()
            // first throws when no item has that exact title.
            shadowOf(main).clickMenuItem((0 until menu.size()).map { menu.getItem(it) }.first { it.title == title }.itemId)
            Host.settle(2000)
            opened()
        }
        Host.runStartedServices()
        Host.settle(2000)
        println("App bar shown: ${main.bindingLayout.appBar.visibility == View.VISIBLE}")
        println("Menu: " + (0 until menu.size()).joinToString { menu.getItem(it).title.toString() })
        for (item in main.dataAdaptor.mDataset) println("Item (type ${item.optInt("type")}): ${item.optString("title")} - ${item.optString("text")}")
        if (main.bindingLayout.inAppHeapup.visibility == View.VISIBLE) println("Heads-up: ${main.bindingLayout.inAppHeapupTitle.text}")
        main.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.let { println("Snackbar: ${it.text}") }
        for (n in shadowOf(Host.app.getSystemService(NotificationManager::class.java)).allNotifications) {
            // substringAfter('$') cuts the template to the style's nested class name, so
            // "android.app.Notification$BigTextStyle" prints as "BigTextStyle".
            println("Notification [${n.channelId}] ${n.extras.getString(Notification.EXTRA_TITLE)}: " +
                "${n.extras.getString(Notification.EXTRA_TEMPLATE)?.substringAfter('$')}, actions ${n.actions?.map { it.title }}")
        }
        val png = File("target/screen.png")
        // Relative to the working directory; the target folder must already exist.
        png.outputStream().use { main.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
    }
}
