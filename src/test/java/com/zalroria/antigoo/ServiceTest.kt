/*
 * Robolectric tests of what runs after a notification is posted: tapping it or choosing Open, the
 * Delete action, the fallback service's cache and the clear button, and the start after boot.
 * Services the app starts run only when runStartedServices is called, so each test runs them at
 * the points it checks.
 */
package com.zalroria.antigoo

import android.Manifest
import android.content.Intent
import com.zalroria.antigoo.Dao.NotifyData
import com.zalroria.antigoo.Services.CloudPushServices
import com.zalroria.antigoo.ui.LaunchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ServiceTest {
    @Before
    fun setUp() {
        Host.start()
        shadowOf(Host.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    /**
     * The URLs handed to the system as view intents, taken from the activities started since the
     * last call.
     */
    private fun openedTargets() = Host.startedActivities().filter { it.action == Intent.ACTION_VIEW }.map { it.dataString }

    @Test
    fun aTapOpensTheTargetAndRemovesTheNotificationWhileOpenKeepsIt() {
        Host.push("""{"cid":1,"type":6,"title":"tap","target":"https://example.com/1"}""")
        // The content intent's saved intent is run in LaunchActivity by hand; the target opens and
        // the notification is gone.
        Robolectric.buildActivity(LaunchActivity::class.java, shadowOf(Host.notifications.single().contentIntent).savedIntent).setup()
        assertEquals(listOf("https://example.com/1"), openedTargets())
        assertTrue(Host.notifications.isEmpty())
        Host.push("""{"cid":2,"type":6,"title":"open","target":"https://example.com/2"}""")
        // The Open action starts LaunchActivity with the one intent read next; the target opens
        // but the notification stays.
        Host.notifications.single().actions.single { it.title == "Open" }.actionIntent.send()
        Robolectric.buildActivity(LaunchActivity::class.java, Host.startedActivities().single()).setup()
        assertEquals(listOf("https://example.com/2"), openedTargets())
        assertEquals(1, Host.notifications.size)
    }

    @Test
    fun deleteRemovesTheNotificationAndItsItemAndTheListReloads() {
        val main = Host.launchMain().get()
        // Runs the launch's own services first, so the list checked below holds only the Delete
        // service.
        Host.runStartedServices()
        val png = File("src/main/res/drawable/ic_rss.png").toURI().toString()
        Host.push("""{"cid":8,"type":6,"title":"picture","image":"$png"}""")
        Host.push("""{"cid":9,"type":6,"title":"text"}""")
        assertTrue(Host.waitUntil { Host.notifications.size == 2 })
        // Only the picture notification carries actions; its Delete starts the service that
        // removes row 8 and its notification.
        Host.notifications.single { it.actions != null }.actions.single { it.title == "Delete" }.actionIntent.send()
        assertEquals(listOf(CloudPushServices.ACT_DELETE), Host.runStartedServices().map { it.action })
        assertEquals(listOf(9L), Host.dao.getAll().map { it.cid })
        assertEquals(1, Host.notifications.size)
        assertTrue(Host.waitUntil { main.dataAdaptor.mDataset.map { it.getString("title") } == listOf("text") })
    }

    @Test
    fun withoutATokenTheServiceGivesItsCacheAndClearingKeepsImportantItemsOnce() {
        Host.dao.insertAll(NotifyData("1", "important", "", "", "", "", 1, "", 1), NotifyData("2", "normal", "", "", "", "", 6, "", 2))
        val main = Host.launchMain().get()
        // Row 3 is stored after launch; the list reaches 3 rows once the started services run.
        Host.dao.insert(NotifyData("3", "cached", "", "", "", "", 6, "", 3))
        assertEquals(listOf(null, null, "action.get-cache"), Host.runStartedServices().map { it.action })
        assertTrue(Host.waitUntil { main.dataAdaptor.mDataset.size == 3 })
        // The first click keeps only type 1 rows and asks the service to delete the rest; a second
        // click empties everything.
        main.bindingLayout.btnFab.performClick()
        assertEquals(listOf("important"), main.dataAdaptor.mDataset.map { it.getString("title") })
        assertEquals(listOf("action.delete-unimportant"), Host.runStartedServices().map { it.action })
        assertEquals(listOf(1L), Host.dao.getAll().map { it.cid })
        main.bindingLayout.btnFab.performClick()
        assertTrue(main.dataAdaptor.mDataset.isEmpty())
        assertEquals(listOf("action.delete-all"), Host.runStartedServices().map { it.action })
        assertTrue(Host.dao.getAll().isEmpty())
    }

    @Test
    fun bootStartsTheService() {
        // LaunchReceiver handles the boot broadcast and starts CloudPushServices.
        Host.app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        Host.settle(100)
        assertEquals(listOf(CloudPushServices::class.java.name), Host.startedServices().map { it.component!!.className })
    }
}
