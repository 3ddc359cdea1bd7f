package com.zalroria.antigoo

import android.Manifest
import android.app.NotificationManager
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
    private val dao get() = App.db(Host.app).notifyDataDao()
    private val notifications get() = shadowOf(Host.app.getSystemService(NotificationManager::class.java)).allNotifications

    @Before
    fun setUp() {
        Host.start()
        shadowOf(Host.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    private fun openedTargets() = Host.startedActivities().filter { it.action == Intent.ACTION_VIEW }.map { it.dataString }

    @Test
    fun aTapOpensTheTargetAndRemovesTheNotificationWhileOpenKeepsIt() {
        Host.push("""{"cid":1,"type":6,"title":"tap","target":"https://example.com/1"}""")
        Robolectric.buildActivity(LaunchActivity::class.java, shadowOf(notifications.single().contentIntent).savedIntent).setup()
        assertEquals(listOf("https://example.com/1"), openedTargets())
        assertTrue(notifications.isEmpty())
        Host.push("""{"cid":2,"type":6,"title":"open","target":"https://example.com/2"}""")
        notifications.single().actions.single { it.title == "Open" }.actionIntent.send()
        Robolectric.buildActivity(LaunchActivity::class.java, Host.startedActivities().single()).setup()
        assertEquals(listOf("https://example.com/2"), openedTargets())
        assertEquals(1, notifications.size)
    }

    @Test
    fun deleteRemovesTheNotificationAndItsItemAndTheListReloads() {
        val main = Host.launchMain().get()
        Host.runStartedServices()
        val png = File("src/main/res/drawable/ic_rss.png").toURI().toString()
        Host.push("""{"cid":8,"type":6,"title":"picture","image":"$png"}""")
        Host.push("""{"cid":9,"type":6,"title":"text"}""")
        assertTrue(Host.waitUntil { notifications.size == 2 })
        notifications.single { it.actions != null }.actions.single { it.title == "Delete" }.actionIntent.send()
        assertEquals(listOf(CloudPushServices.ACT_DELETE), Host.runStartedServices().map { it.action })
        assertEquals(listOf(9L), dao.getAll().map { it.cid })
        assertEquals(1, notifications.size)
        assertTrue(Host.waitUntil { main.dataAdaptor.mDataset.map { it.getString("title") } == listOf("text") })
    }

    @Test
    fun withoutATokenTheServiceGivesItsCacheAndClearingKeepsImportantItemsOnce() {
        dao.insertAll(NotifyData("1", "important", "", "", "", "", 1, "", 1), NotifyData("2", "normal", "", "", "", "", 6, "", 2))
        val main = Host.launchMain().get()
        dao.insert(NotifyData("3", "cached", "", "", "", "", 6, "", 3))
        assertEquals(listOf(null, null, "action.get-cache"), Host.runStartedServices().map { it.action })
        assertTrue(Host.waitUntil { main.dataAdaptor.mDataset.size == 3 })
        main.bindingLayout.btnFab.performClick()
        assertEquals(listOf("important"), main.dataAdaptor.mDataset.map { it.getString("title") })
        assertEquals(listOf("action.delete-unimportant"), Host.runStartedServices().map { it.action })
        assertEquals(listOf(1L), dao.getAll().map { it.cid })
        main.bindingLayout.btnFab.performClick()
        assertTrue(main.dataAdaptor.mDataset.isEmpty())
        assertEquals(listOf("action.delete-all"), Host.runStartedServices().map { it.action })
        assertTrue(dao.getAll().isEmpty())
    }

    @Test
    fun bootStartsTheService() {
        Host.app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        Host.settle(100)
        assertEquals(listOf(CloudPushServices::class.java.name), Host.startedServices().map { it.component!!.className })
    }
}
