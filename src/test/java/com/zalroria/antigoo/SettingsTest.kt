package com.zalroria.antigoo

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.TwoStatePreference
import com.zalroria.antigoo.ui.ActivitySettings
import com.zalroria.antigoo.ui.SyncSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Before
    fun setUp() = Host.start()

    private fun started(type: Class<*>) = Host.startedActivities().filter { it.component?.className == type.name }

    @Test
    fun settingsChosenOnTheScreenTakeEffectOnReturn() {
        val main = Host.launchMain().get()
        main.bindingLayout.btnFab.performLongClick()
        assertEquals(1, started(ActivitySettings::class.java).size)
        shadowOf(main).clickMenuItem(R.id.action_setting)
        val intent = started(ActivitySettings::class.java).single()
        val settings = Robolectric.buildActivity(ActivitySettings::class.java, intent).setup()
        val screen = settings.get().supportFragmentManager.fragments.single() as PreferenceFragmentCompat
        screen.findPreference<TwoStatePreference>("fullscreen")!!.performClick()
        screen.findPreference<TwoStatePreference>("inapp_notify")!!.performClick()
        settings.pause().stop().destroy()
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null)
        assertEquals(View.GONE, main.bindingLayout.appBar.visibility)
        assertEquals(View.VISIBLE, main.bindingLayout.btnFab.visibility)
        Host.push("""{"cid":1,"type":6,"title":"quiet"}""")
        assertEquals(1, main.dataAdaptor.mDataset.size)
        assertEquals(View.GONE, main.bindingLayout.inAppHeapup.visibility)
    }

    @Test
    fun syncSettingsAreSavedAndTheLaunchNoLongerOpensThemForThatToken() {
        Host.cacheFcmToken("token-13")
        val config = ConfigManage(Host.app)
        config.deviceName = "phone"
        Host.launchMain()
        val sync = Robolectric.buildActivity(SyncSettings::class.java, started(SyncSettings::class.java).single()).setup().get()
        assertEquals("phone", sync.findViewById<EditText>(R.id.deviceName).text.toString())
        sync.findViewById<EditText>(R.id.deviceName).setText("tablet")
        sync.findViewById<EditText>(R.id.syncToken).setText("sync-13")
        sync.findViewById<View>(R.id.btnSave).performClick()
        assertTrue(Host.waitUntil { sync.isFinishing })
        assertEquals(listOf("tablet", "sync-13", "token-13"), listOf(config.deviceName, config.syncToken, config.diskBaseToken))
        Host.launchMain()
        assertTrue(started(SyncSettings::class.java).isEmpty())
    }
}
