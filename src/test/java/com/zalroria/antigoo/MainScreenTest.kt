/*
 * Robolectric tests of the main screen: list rows and colours, notification channels, the
 * small-display layout, the push-mode menu and shortcuts, the sync shortcut, bar hiding on scroll,
 * swipe reload, heads-up timing and the update offer. Each test seeds the database through the
 * helpers before launching, except where a test stores after launch to prove a reload.
 */
package com.zalroria.antigoo

import android.Manifest
import android.app.NotificationManager
import android.content.ContentResolver
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zalroria.antigoo.Dao.NotifyData
import com.zalroria.antigoo.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Host.start resets statics and providers so each test starts as a fresh process.
     */
    @Before
    fun setUp() = Host.start()

    /**
     * Inserts one row per number with title "title n" and text "text n"; the type argument goes in
     * the seventh place and picks the row's colour.
     */
    private fun store(vararg cids: Long, type: Int = 8) = Host.dao
        .insertAll(*cids.map { NotifyData("$it", "title $it", "text $it", "", "", "", type, "", it) }.toTypedArray())

    private fun titles(main: MainActivity): List<String> {
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        // Measuring and laying out at 320 by 2000 pixels makes the list bind its rows now; only
        // rows that fit are counted, so the 30-row test waits for more than five, not 30.
        list.measure(0, 0); list.layout(0, 0, 320, 2000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.textView).text.toString() }
    }

    private fun appBarShown(main: MainActivity) = main.findViewById<View>(R.id.appBar).visibility == View.VISIBLE

    @Test
    fun mainScreenListsStoredItemsInTheirTypeColoursAndCreatesChannels() {
        shadowOf(Host.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        store(1, type = 1); store(2, type = 6); store(3, type = 8)
        val main = Host.launchMain().get()
        Host.waitUntil { titles(main).size == 3 }
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        val colours = (0 until 3).map { list.getChildAt(it).findViewById<TextView>(R.id.textView1) }
            .associate { it.text.toString() to it.currentTextColor }
        // Each row's second text view must carry the colour resource of its type: 1, 6 and 8 here.
        assertEquals(mapOf("text 1" to R.color.colorType1, "text 2" to R.color.colorType6, "text 3" to R.color.colorType8)
            .mapValues { ContextCompat.getColor(main, it.value) }, colours)
        val channels = main.getSystemService(NotificationManager::class.java).notificationChannels.map { it.id }.toSet()
        // These three channels appear only with the notification permission granted, as the next
        // test checks.
        assertEquals(setOf("arm-iot-service", "push-channel", "important-channel"), channels)
    }

    @Test
    fun noChannelsWithoutTheNotificationPermission() {
        shadowOf(Host.app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val main = Host.launchMain().get()
        assertTrue(main.getSystemService(NotificationManager::class.java).notificationChannels.isEmpty())
    }

    @Test
    @Config(qualifiers = "w240dp-h240dp")
    fun smallDisplayUsesTheSmallCardsAndHidesTheAppBar() {
        // One row is enough to measure the card's title size.
        store(1)
        val main = Host.launchMain().get()
        Host.waitUntil { titles(main).size == 1 }
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        val title = list.getChildAt(0).findViewById<TextView>(R.id.textView)
        // The small layout's title size is 13sp, converted to pixels by scaledDensity.
        assertEquals(13f * main.resources.displayMetrics.scaledDensity, title.textSize, 0.1f)
        assertFalse(appBarShown(main))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.btnFab).visibility)
    }

    @Test
    fun pushModeCyclesFromTheMenuAndShortcutsSetIt() {
        val main = Host.launchMain().get()
        val prefs = PreferenceManager.getDefaultSharedPreferences(main)
        val item = main.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.findItem(R.id.action_mute)
        assertEquals("Push off", item.title)
        // Each click moves to the next title and mode; after three clicks the cycle is back at
        // "Push off" and 1.
        for ((title, mode) in listOf("Push Important" to 2, "Push All" to 3, "Push off" to 1)) {
            shadowOf(main).clickMenuItem(R.id.action_mute)
            assertEquals(title, item.title)
            assertEquals(mode, prefs.getInt("conf_push_type", 0))
        }
        for ((action, mode) in listOf("push-on" to 2, "push-important" to 3, "push-off" to 1)) {
            // A shortcut launch finishes during creation without showing the screen.
            assertTrue(Host.launchMain(action).get().isFinishing)
            assertEquals(mode, prefs.getInt("conf_push_type", 0))
        }
    }

    @Test
    fun toggleSyncShortcutFlipsMasterSync() {
        ContentResolver.setMasterSyncAutomatically(true)
        assertTrue(Host.launchMain("toggle-sync").get().isFinishing)
        assertFalse(ContentResolver.getMasterSyncAutomatically())
        assertEquals("Global sync is off", ShadowToast.getTextOfLatestToast())
        // A second launch flips it back on.
        Host.launchMain("toggle-sync")
        assertTrue(ContentResolver.getMasterSyncAutomatically())
    }

    @Test
    fun scrollingHidesAndShowsTheBarsUntilHideIsChosen() {
        store(*LongArray(30) { it + 1L })
        val main = Host.launchMain().get()
        Host.waitUntil { titles(main).size > 5 }
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        // Scrolling down 300 pixels hides the bars, and scrolling back up 100 shows them again.
        list.scrollBy(0, 300)
        assertFalse(appBarShown(main))
        list.scrollBy(0, -100)
        assertTrue(appBarShown(main))
        // After hide is chosen the bars stay hidden, even on scrolling up, while the button stays
        // visible and the screen is kept on.
        shadowOf(main).clickMenuItem(R.id.action_hide)
        assertFalse(appBarShown(main))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.btnFab).visibility)
        assertTrue(main.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        list.scrollBy(0, -100)
        assertFalse(appBarShown(main))
    }

    @Test
    fun swipeDownReloadsFromTheDatabase() {
        val main = Host.launchMain().get()
        store(7)
        val swipe = main.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        // Robolectric does not run the drag animation that ends a swipe; call the listener the screen set, as it would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Row 7 was stored after launch, so it can only appear through the reload the listener
        // starts; the spinner must be stopped afterwards.
        assertTrue(Host.waitUntil { titles(main) == listOf("title 7") })
        assertFalse(swipe.isRefreshing)
    }

    @Test
    @Config(instrumentedPackages = ["com.zalroria.antigoo.ui"]) // the screen reads the test's clock
    fun headsUpHidesOnTapAndTenSecondsAfterTheLastShow() {
        val main = Host.launchMain().get()
        val headsUp = main.findViewById<View>(R.id.inAppHeapup)
        Host.push("""{"cid":1,"type":6,"title":"Hello","text":"there"}""")
        assertEquals(View.VISIBLE, headsUp.visibility)
        assertEquals("Hello", main.findViewById<TextView>(R.id.inAppHeapupTitle).text.toString())
        headsUp.performClick()
        assertEquals(View.GONE, headsUp.visibility)
        Host.push("""{"cid":2,"type":6,"title":"Again","text":"there"}""")
        // Timeline: push 2 at 0 s, push 3 at 5 s, still shown at 11 s (6 s after push 3), hidden
        // at 16 s, so the ten-second wait restarts at each show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        Host.push("""{"cid":3,"type":6,"title":"Third","text":"there"}""")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(View.VISIBLE, headsUp.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(View.GONE, headsUp.visibility)
    }

    @Test
    fun aNewerPublishedVersionIsOfferedAndTheSameIsNot() {
        val release = File.createTempFile("release", ".json")
        val prefs = PreferenceManager.getDefaultSharedPreferences(Host.app)
        // The update check reads the release JSON from this file URL; the file is rewritten before
        // each launch.
        prefs.edit().putString("update_url", release.toURI().toString()).commit()
        release.writeText("""{"version":"1.0","url":"https://example.com/antigoo.apk"}""")
        val same = Host.launchMain().get()
        // Holds only if "1.0" is the app's own version name; checked after launchMain's default
        // settle, with no longer wait.
        assertEquals(null, same.findViewById<TextView>(com.google.android.material.R.id.snackbar_text))
        release.writeText("""{"version":"1.1","url":"https://example.com/antigoo.apk"}""")
        val main = Host.launchMain().get()
        Host.waitUntil { main.findViewById<View>(com.google.android.material.R.id.snackbar_text) != null }
        assertTrue(main.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.endsWith("(1.1)"))
        main.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        // The snackbar's action opens a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
