package com.zalroria.antigoo

import android.content.Intent
import com.zalroria.antigoo.ui.SyncSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Jobs that reach the sync host: its stand-in runs as the README starts it. */
@RunWith(RobolectricTestRunner::class)
class SyncHostTest {
    private lateinit var syncHost: Process
    private val received = LinkedBlockingQueue<String>()

    @Before
    fun setUp() {
        Host.start()
        syncHost = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "stubs/synchost/SyncHost.java")
            .redirectErrorStream(true).start()
        Thread { syncHost.inputStream.bufferedReader().forEachLine { received.add(it) } }.start()
        var line: String?
        do line = received.poll(30, TimeUnit.SECONDS) while (line != null && !line.contains("listening"))
        assertNotNull("the sync host stand-in did not start (is 127.0.0.1:443 taken?)", line)
    }

    @After
    fun tearDown() {
        syncHost.destroy()
        syncHost.waitFor()
    }

    private fun syncSettingsOpened() = Host.waitUntil {
        Host.startedActivities().any { it.component?.className == SyncSettings::class.java.name }
    }

    @Test
    fun accountSignsInThroughABrowserTabThenOpensSyncSettings() {
        ConfigManage(Host.app).syncToken = "sync-12"
        val controller = Host.launchMain()
        shadowOf(controller.get()).clickMenuItem(R.id.action_account)
        var tab: Intent? = null
        assertTrue(Host.waitUntil { tab = Host.startedActivities().firstOrNull { it.action == Intent.ACTION_VIEW }; tab != null })
        assertEquals("https://sync-host.example/signin?token=sync-12", tab!!.dataString)
        assertTrue(tab!!.hasExtra("android.support.customtabs.extra.SESSION"))
        URL(tab!!.dataString).readText() // the user signs in in the tab
        controller.pause().resume()
        assertTrue(syncSettingsOpened())
        shadowOf(controller.get()).clickMenuItem(R.id.action_account)
        assertTrue(syncSettingsOpened())
        tearDown() // the host is down: the failed login is a toast
        shadowOf(controller.get()).clickMenuItem(R.id.action_account)
        assertTrue(Host.waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("End of input") == true })
    }

    @Test
    fun aFullClearWithASyncTokenIsPostedToTheSyncHost() {
        Host.cacheFcmToken("token-7")
        val main = Host.launchMain().get()
        assertTrue(received.isEmpty())
        main.bindingLayout.btnFab.performClick()
        Host.settle()
        ConfigManage(Host.app).syncToken = "sync-7"
        main.bindingLayout.btnFab.performClick()
        assertTrue(Host.waitUntil { received.isNotEmpty() })
        Host.settle()
        assertEquals(listOf("""/push {"deviceId":"sync-7","type":21,"token":"token-7"}"""), received.toList())
    }
}
