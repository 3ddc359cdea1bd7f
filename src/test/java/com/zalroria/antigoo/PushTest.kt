/*
 * Robolectric tests of the push path: which services and screens launch with and without a cached
 * token, how a data push is stored, listed, shown as a heads-up and notified, the dismiss and
 * clear types, the content provider's token answer, and bad payloads. setUp resets the host and
 * grants the notification permission, so notifications can be posted.
 */
package com.zalroria.antigoo

import android.Manifest
import android.app.Notification
import android.net.Uri
import com.zalroria.antigoo.Dao.NotifyData
import com.zalroria.antigoo.Services.FirebaseReceiver
import com.zalroria.antigoo.ui.MainActivity
import com.zalroria.antigoo.ui.SyncSettings
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class PushTest {
    @Before
    fun setUp() {
        Host.start()
        shadowOf(Host.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @Test
    fun withoutATokenTheFallbackServiceIsStartedAndAskedForItsCache() {
        Host.launchMain()
        // With no cached token the screen starts three services, the third asking for the fallback
        // cache.
        assertEquals(listOf(null, null, "action.get-cache"), Host.startedServices().map { it.action })
        assertEquals(false, MainActivity.isFirebasePush)
    }

    @Test
    fun aNewTokenOpensSyncSettingsAndTheListComesFromTheDatabase() {
        Host.dao.insert(NotifyData("4", "stored", "", "", "", "", 6, "", 4))
        Host.cacheFcmToken("token-2")
        val main = Host.launchMain().get()
        // A cached token opens SyncSettings, and no fallback cache is requested.
        assertTrue(Host.startedActivities().any { it.component?.className == SyncSettings::class.java.name })
        assertTrue(Host.startedServices().none { it.action == "action.get-cache" })
        assertTrue(MainActivity.isFirebasePush)
        assertEquals(listOf("stored"), main.dataAdaptor.mDataset.map { it.getString("title") })
        main.loadAppDb(); main.loadAppDb() // back to back, as onStart's token callback and onResume run it
        Host.settle()
        // Two reloads close together must still leave one row, not two.
        assertEquals(listOf("stored"), main.dataAdaptor.mDataset.map { it.getString("title") })
    }

    @Test
    fun aNewItemIsStoredPrependedShownAndNotified() {
        Host.dao.insertAll(*Array(51) { NotifyData("$it", "old $it", "", "", "", "", 8, "", it + 100L) })
        val main = Host.launchMain().get()
        Host.waitUntil { main.dataAdaptor.mDataset.size == 51 }
        Host.push("""{"cid":5,"type":1,"title":"Alarm","text":"Door open","app":"email","target":"https://example.com/5"}""")
        assertEquals("Alarm", Host.dao.getAll().last().title)
        // The list keeps its size of 51 while the new row goes first, so one older row is no
        // longer in it.
        assertEquals(51, main.dataAdaptor.mDataset.size)
        assertEquals("Alarm", main.dataAdaptor.mDataset[0].getString("title"))
        assertEquals("Alarm", main.bindingLayout.inAppHeapupTitle.text.toString())
        assertEquals("Door open", main.bindingLayout.inAppHeapupData.text.toString())
        val n = Host.notifications.single()
        // Type 1 posts to the important channel; without an image the style is BigTextStyle and
        // only Open is offered.
        assertEquals("important-channel", n.channelId)
        assertEquals("android.app.Notification\$BigTextStyle", n.extras.getString(Notification.EXTRA_TEMPLATE))
        assertEquals(listOf("Open"), n.actions.map { it.title.toString() })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes and scales images as a phone does
    fun anImageThatLoadsGivesABigPictureWithItsLargeIcon() {
        // A file URL to a drawable in the sources, so the image and icon load without network.
        val png = File("src/main/res/drawable/ic_email.png").toURI().toString()
        Host.push("""{"cid":6,"type":6,"title":"Photo","text":"x","image":"$png","icon":"$png","target":"https://example.com/6"}""")
        assertTrue(Host.waitUntil { Host.notifications.isNotEmpty() })
        val n = Host.notifications.single()
        // Type 6 posts to the push channel.
        assertEquals("push-channel", n.channelId)
        assertEquals("android.app.Notification\$BigPictureStyle", n.extras.getString(Notification.EXTRA_TEMPLATE))
        assertNotNull(n.getLargeIcon())
        assertEquals(listOf("Open", "Delete"), n.actions.map { it.title.toString() })
        val square = File.createTempFile("square", ".png") // already 128x128, so the scale is identity
        ImageIO.write(BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB), "png", square)
        // With no text, icon or target, an image already 128 by 128 must still give a big picture.
        Host.push("""{"cid":7,"type":6,"title":"Square","image":"${square.toURI()}"}""")
        assertTrue(Host.waitUntil { Host.notifications.size == 2 })
        assertTrue(Host.notifications.all { it.extras.getString(Notification.EXTRA_TEMPLATE)!!.endsWith("BigPictureStyle") })
    }

    @Test
    fun type20DismissesOneAndType21ClearsEverything() {
        val main = Host.launchMain().get()
        Host.push("""{"cid":1,"type":6,"title":"one"}""")
        Host.push("""{"cid":2,"type":6,"title":"two"}""")
        // Type 20 removes the row, notification and list entry with this cid, leaving cid 2 alone.
        Host.push("""{"type":20,"cid":1}""")
        assertEquals(listOf(2L), Host.dao.getAll().map { it.cid })
        assertEquals(listOf("two"), Host.notifications.map { it.extras.getString(Notification.EXTRA_TITLE) })
        assertTrue(Host.waitUntil { main.dataAdaptor.mDataset.map { it.getString("title") } == listOf("two") })
        // Type 21 needs no cid and empties all three.
        Host.push("""{"type":21}""")
        assertTrue(Host.dao.getAll().isEmpty())
        assertTrue(Host.notifications.isEmpty())
        assertTrue(main.dataAdaptor.mDataset.isEmpty())
    }

    @Test
    fun otherAppsGetAKeptSignatureUntilATokenIsSaved() {
        // getType answers other apps with a token string.
        val uri = Uri.parse("content://zalroria.push?token")
        val signature = Host.app.contentResolver.getType(uri)!!
        // Before any token is saved the answer is a generated "::zalroria::" signature of 256
        // letters and digits.
        assertTrue(signature.matches(Regex("::zalroria::[A-Za-z0-9]{256}")))
        // Host.start clears the provider's static signature, so an equal answer shows it was kept
        // outside memory.
        Host.start() // a new process
        assertEquals(signature, Host.app.contentResolver.getType(uri))
        Robolectric.buildService(FirebaseReceiver::class.java).create().get().onNewToken("token-5")
        assertEquals("token-5", ConfigManage(Host.app).diskBaseToken)
        // Once a token is saved the answer switches to the "::firebase::" prefix with that token.
        assertEquals("::firebase::token-5", Host.app.contentResolver.getType(uri))
    }

    @Test
    fun aPayloadWithoutANumericCidThrowsAndOneWithoutTypeDoesNothing() {
        val main = Host.launchMain().get()
        // A missing cid makes reading the payload's JSON throw, and the exception leaves
        // onMessageReceived.
        assertThrows(JSONException::class.java) { Host.push("""{"type":6,"title":"no cid"}""") }
        // A payload without type stores, posts and lists nothing.
        Host.push("""{"cid":3,"title":"no type"}""")
        assertTrue(Host.dao.getAll().isEmpty())
        assertTrue(Host.notifications.isEmpty())
        assertTrue(main.dataAdaptor.mDataset.isEmpty())
    }
}
