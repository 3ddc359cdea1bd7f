package com.zalroria.antigoo

import android.Manifest
import android.app.NotificationManager
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zalroria.antigoo.Dao.NotifyData
import com.zalroria.antigoo.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.widget.TextView

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @Before
    fun setUp() = Host.start()

    private fun store(vararg items: NotifyData) = App.db(Host.app).notifyDataDao().insertAll(*items)

    private fun item(cid: Long, type: Int, title: String) = NotifyData("$cid", title, "text $cid", "", "", "", type, "", cid)

    @Test
    fun mainScreenListsStoredItemsInTheirTypeColours() {
        shadowOf(Host.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        store(item(1, 1, "important"), item(2, 6, "six"), item(3, 8, "other"))
        val main = Host.launchMain().get()
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        Host.waitUntil { list.childCount == 3 }
        val colours = (0 until 3).map { list.getChildAt(it).findViewById<TextView>(R.id.textView) }
            .associate { it.text.toString() to it.currentTextColor }
        assertEquals(mapOf("important" to R.color.colorType1, "six" to R.color.colorType6, "other" to R.color.colorType8)
            .mapValues { ContextCompat.getColor(main, it.value) }, colours)
        val channels = (main.getSystemService(NotificationManager::class.java)).notificationChannels.map { it.id }.toSet()
        assertEquals(setOf("arm-iot-service", "push-channel", "important-channel"), channels)
    }
}
