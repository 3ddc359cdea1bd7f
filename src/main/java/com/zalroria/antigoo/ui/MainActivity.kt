/*
 * Main screen that lists stored notification items as coloured cards, keeps them in step with a
 * local database and with broadcasts, and lets the user clear them, hide the bars or change the
 * push mode. onCreate first handles a few intent actions that only change a setting and then
 * finish; otherwise it builds the layout, the card adapter and the broadcast listener. onStart
 * chooses a path: with a Firebase token it sets the shared isFirebasePush flag and reads the
 * database, and without one it asks CloudPushServices for its cache. clearNotifyNormal later reads
 * that flag. The push mode is an int from 1 to 3 in default shared preferences, written by the
 * intent actions and the menu and read by getPushStatus.
 */
package com.zalroria.antigoo.ui

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ContentResolver
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.transition.TransitionManager
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.preference.PreferenceManager

import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.transition.platform.MaterialFade
import com.google.android.material.transition.platform.SlideDistanceProvider
import com.google.firebase.messaging.FirebaseMessaging
import com.zalroria.antigoo.App
import com.zalroria.antigoo.ConfigManage
import com.zalroria.antigoo.LaunchReceiver
import com.zalroria.antigoo.R
import com.zalroria.antigoo.Services.CloudPushServices
import com.zalroria.antigoo.databinding.ActivityMainBinding

import huynguyen.hlibs.android.HContext
import huynguyen.hlibs.android.Web
import huynguyen.hlibs.android.activity.HMainActivity
import huynguyen.hlibs.android.helper.Ui
import huynguyen.hlibs.android.inet.Browser
import huynguyen.hlibs.android.list.LazyCardViewAdapter
import huynguyen.hlibs.android.simple.LazyBroadcast
import huynguyen.hlibs.android.update.GetUpdate
import huynguyen.hlibs.java.A

import org.json.JSONException
import org.json.JSONObject

/**
 * onStart and onResume both use dataAdaptor, so they rely on onCreate having got past its
 * intent-action early returns and built the adapter first.
 */
class MainActivity : HMainActivity() {
    lateinit var bindingLayout: ActivityMainBinding
    lateinit var dataListener: LazyBroadcast
    lateinit var dataAdaptor: LazyCardViewAdapter<JSONObject>
    lateinit var configManage: ConfigManage

    /**
     * Set in onCreateOptionsMenu; updateMenuPush dereferences it with !!, so it must not run
     * before the menu is inflated.
     */
    private var iconPush: MenuItem? = null
    /**
     * One-shot hook run and cleared by the next onResume; syncSettings sets it so SyncSettings
     * opens once the user returns from the browser tab.
     */
    var onResume: Runnable? = null
    /**
     * Deadline in epoch milliseconds after which the heads-up banner may be hidden; handleHide
     * pushes it forward on each new banner.
     */
    var timeToHideNotify = System.currentTimeMillis()
    /**
     * When true, the scroll callbacks and fullscreen mode keep appBar hidden and the FAB takes
     * over its clean action.
     */
    var isHideNav = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each of these actions only changes a setting and then finishes before any layout is
        // inflated, so no other setup runs for them.
        if (intent != null && intent.action != null) {
            when (intent.action ?: "") {
                "toggle-sync" -> {
                    val isSyncActive = ContentResolver.getMasterSyncAutomatically()
                    // Flips the device-wide automatic sync flag; the toast reports the new state,
                    // which is the opposite of the value read.
                    ContentResolver.setMasterSyncAutomatically(!isSyncActive)
                    Ui.Toast(this, "Global sync is " + if (isSyncActive) "off" else "on")
                    finish()
                    return
                }

                "push-off" -> {
                    // Each push action writes a fixed mode (1, 2 or 3) to the same preference that
                    // getPushStatus and the mute menu item use.
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(getString(R.string.conf_push_type), 1)
                        .apply()
                    finish()
                    return
                }

                "push-on" -> {
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(getString(R.string.conf_push_type), 2)
                        .apply()
                    finish()
                    return
                }

                "push-important" -> {
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(getString(R.string.conf_push_type), 3)
                        .apply()
                    finish()
                    return
                }
            }
        }
        // The activity's own intent is relabelled as a boot-completed action and passed straight
        // to a new LaunchReceiver, so the receiver's boot handling also runs on each normal
        // launch.
        intent.action = Intent.ACTION_BOOT_COMPLETED
        LaunchReceiver().onReceive(this, intent)

        requestBatteryOptimization()
        // Notification channels are registered only when the permission callback reports 0.
        setPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS)) {
            if (it == 0) registerNotificationChannel()
        }

        bindingLayout = ActivityMainBinding.inflate(layoutInflater)
        setContentView(bindingLayout.root)
        setSupportActionBar(bindingLayout.toolbar)
        supportActionBar?.title = ""

        configManage = ConfigManage(this)
        // Must follow inflation, because updateFullscreen touches bindingLayout.appBar and btnFab.
        reloadActivity()

        // A compact card layout is chosen on small displays; the binder fills each card from the
        // item's JSON keys.
        dataAdaptor = LazyCardViewAdapter(if (isSmallDisplay()) R.layout.item_cardview_smalldisplay else R.layout.item_cardview) { view, item ->
            val textView1 = view.findViewById<AppCompatTextView>(R.id.textView1)
            val textView = view.findViewById<AppCompatTextView>(R.id.textView)
            textView.text = item.optString("title")
            textView1.text = item.optString("text")

            // optInt gives 0 for a missing "type", so such items fall into the else branch and get
            // colorType8, as do all types other than 1 and 6.
            when (item.optInt("type")) {
                1 -> {
                    textView1.setTextColor(ContextCompat.getColor(this, R.color.colorType1))
                    textView.setTextColor(ContextCompat.getColor(this, R.color.colorType1))
                }

                6 -> {
                    textView1.setTextColor(ContextCompat.getColor(this, R.color.colorType6))
                    textView.setTextColor(ContextCompat.getColor(this, R.color.colorType6))
                }

                else -> {
                    textView1.setTextColor(ContextCompat.getColor(this, R.color.colorType8))
                    textView.setTextColor(ContextCompat.getColor(this, R.color.colorType8))
                }
            }

        }

        bindingLayout.toolbar.setNavigationOnClickListener {
            finish()
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // keep the bottom bar above the navigation bar
            bindingLayout.appBar.setPadding(0, 0, 0, getNavigationBarHeight())
        }

        bindingLayout.recyclerView.adapter = dataAdaptor
        // The first callback hides the system bars (API 29+) and appBar; the second shows the bars
        // again but shows appBar only when isHideNav is false.
        bindingLayout.recyclerView.bindScroll({
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val controller = WindowCompat.getInsetsController(window, window.decorView)
                controller.hide(WindowInsetsCompat.Type.systemBars())
            }
            hide(bindingLayout.appBar)
        }, {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val controller = WindowCompat.getInsetsController(window, window.decorView)
                controller.show(WindowInsetsCompat.Type.systemBars())
            }
            if (!isHideNav) show(bindingLayout.appBar)
        })

        bindingLayout.inAppHeapup.setOnClickListener {
            updateHeapup(false)
        }

        bindingLayout.btnFab.setOnClickListener {
            clearNotifyNormal()
        }

        bindingLayout.btnFab.setOnLongClickListener {
            startActivity(Intent(this, ActivitySettings::class.java))
            true
        }

        // On small displays the list loses its padding, and appBar is replaced by the FAB for good
        // because isHideNav is set.
        if (isSmallDisplay()) {
            bindingLayout.recyclerView.setPadding(0, 0, 0, 0)
            isHideNav = true
            hide(bindingLayout.appBar)
            show(bindingLayout.btnFab)
        }

        // An empty token means Firebase is unavailable, so CloudPushServices is started as a
        // background service instead; a token that differs from the stored diskBaseToken sends the
        // user to SyncSettings.
        getPushToken {
            if (it != "") {
                if (it != configManage.diskBaseToken) {
                    openActivity(Intent(this, SyncSettings::class.java)) { }
                }
            } else {
                val intent = Intent(this, CloudPushServices::class.java)
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
                HContext.startBackgroudService(this, intent)
            }
        }

        // loadAppDb returns at once and loads on its own thread, so the spinner is cleared
        // immediately rather than when the data arrives.
        bindingLayout.swipeRefresh.setOnRefreshListener {
            loadAppDb()
            bindingLayout.swipeRefresh.isRefreshing = false
        }

        dataListener = LazyBroadcast {
            // The broadcast's "type" extra selects the action: 0 empties the list, 1 prepends one
            // item from the "data" JSON, 2 reloads everything from the database.
            when (it!!.getIntExtra("type", 0)) {
                0 -> {
                    dataAdaptor.mDataset.clear()
                    dataAdaptor.notifyDataSetChanged()
                }

                1 -> {
                    val json = JSONObject(it.getStringExtra("data") ?: "{}")
                    // Caps the list: at 50 items nothing is removed and the size becomes 51; at 51
                    // the item at index 50 is removed before the prepend, so the size stays 51.
                    if (dataAdaptor.mDataset.size > 50) dataAdaptor.mDataset.removeAt(50)
                    dataAdaptor.mDataset.add(0, json)
                    dataAdaptor.notifyDataSetChanged()

                    if (App.INAPP_NOTIFY) {
                        bindingLayout.inAppHeapupTitle.text = json.optString("title")
                        bindingLayout.inAppHeapupData.text = json.optString("text")
                        // An empty "icon" clears the banner image, so an icon from an earlier
                        // banner is not left showing.
                        if (json.optString("icon") != "") {
                            Glide.with(this).load(Uri.parse(json.optString("icon"))).into(bindingLayout.inAppHeapupImage)
                        } else bindingLayout.inAppHeapupImage.setImageDrawable(null)
                        updateHeapup(true)
                    }
                }

                2 -> {
                    loadAppDb()
                }
            }
        }

        checkUpdate()
    }

    private fun reloadActivity() {
        updateFullscreen()
    }

    fun registerNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mNotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // Three channels are created, with low, high and default importance; this only runs on
            // API 26+, where channels exist.
            mNotificationManager.createNotificationChannel(NotificationChannel(CloudPushServices.CHANNEL_SERVICE, "Online", NotificationManager.IMPORTANCE_LOW))
            mNotificationManager.createNotificationChannel(NotificationChannel(CloudPushServices.CHANNEL_IMPORTANT, "Hight property", NotificationManager.IMPORTANCE_HIGH))
            mNotificationManager.createNotificationChannel(NotificationChannel(CloudPushServices.CHANNEL_PUSH, "Push", NotificationManager.IMPORTANCE_DEFAULT))
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads from the database on every resume, replacing whatever the list held, before the
        // one-shot hook runs.
        loadAppDb()
        if (onResume != null) {
            // Cleared after running so the hook fires only once.
            onResume!!.run()
            onResume = null
        }
    }

    private fun updateFullscreen() {
        // Reads a static flag on ConfigManage rather than the configManage instance; it switches
        // on the same hidden-bar state as the action_hide menu item and also keeps the screen on.
        if (ConfigManage.foreFullscreen) {
            isHideNav = true
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            hide(bindingLayout.appBar)
            show(bindingLayout.btnFab)
            requestFullScreen()
        }
    }

    /**
     * The items are read on a worker thread, then the list is replaced and redrawn on the UI
     * thread.
     */
    fun loadAppDb() {
        Thread {
            // The JSON keys match the ones the card binder and clearNotifyNormal read, such as
            // "title", "text" and "type".
            val list = ArrayList<JSONObject>()
            val notifyDataDao = App.db(this).notifyDataDao()
            for (item in notifyDataDao.getAll()) {
                val json = JSONObject()
                json.put("app", item.app)
                json.put("cid", item.id)
                json.put("title", item.title)
                json.put("text", item.text)
                json.put("icon", item.icon)
                json.put("image", item.image)
                json.put("action", item.action)
                json.put("type", item.type)
                json.put("uid", item.uid)
                list.add(json)
            }
            Ui.r {
                dataAdaptor.mDataset.clear()
                dataAdaptor.mDataset.addAll(list)
                dataAdaptor.notifyDataSetChanged()
            }
        }.start()
    }

    private fun getPushToken(callback: A<String>) {
        // A failed task and a null result both reach the callback as "", which every caller in
        // this class treats as no Firebase token.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                callback.a("")
                return@addOnCompleteListener
            }
            val firebaseToken = task.result ?: ""
            callback.a(firebaseToken)
        }
    }

    fun getPushStatus(): Int {
        // Defaults to 1 when no mode has been stored yet.
        return PreferenceManager.getDefaultSharedPreferences(this).getInt(getString(R.string.conf_push_type), 1)
    }

    fun requestFullScreen() {
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        // Bars hidden below come back briefly when the user swipes from the edge.
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        when {
            // With App.HIDE_NAV both status and navigation bars are hidden; otherwise only the
            // status bar is.
            App.HIDE_NAV -> {
                controller.hide(WindowInsetsCompat.Type.systemBars())
            }

            else -> {
                controller.hide(WindowInsetsCompat.Type.statusBars())
            }
        }

        // Every insets dispatch, such as a swipe that reveals the bars, queues another hide 5
        // seconds later, so the bars keep returning to hidden; passing the insets on to
        // v.onApplyWindowInsets keeps the view's normal insets handling.
        window.decorView.setOnApplyWindowInsetsListener { v, insets ->
            postDelayed(5000) {
                when {
                    App.HIDE_NAV -> {
                        controller.hide(WindowInsetsCompat.Type.systemBars())
                    }

                    else -> {
                        controller.hide(WindowInsetsCompat.Type.statusBars())
                    }
                }
            }
            v.onApplyWindowInsets(insets)
        }
    }

    fun clearNotifyNormal() {
        // Type 1 items are the ones kept; isRemoveAll records whether any other type is present.
        val listImportant = ArrayList<JSONObject>()
        var isRemoveAll = false
        for (item in dataAdaptor.mDataset) {
            if (item.optInt("type") == 1) {
                listImportant.add(item)
            } else {
                isRemoveAll = true
            }
        }
        dataAdaptor.mDataset.clear()

        if (isFirebasePush) {
            // Only a mix clears partially: with [type 1, type 6] the type 1 item stays. With only
            // type 1 items, or none, everything is cleared, so a second press after a partial
            // clear removes the kept items too.
            if (isRemoveAll && listImportant.size > 0) {
                dataAdaptor.mDataset.addAll(listImportant)
                App.db(this).notifyDataDao().deleteUnimportant()

            } else {
                // In the Firebase path the clear is also reported to the sync server, but only
                // when a sync token is configured.
                if (configManage.syncToken != "") commitOnlineClear()
                NotificationManagerCompat.from(this).cancelAll()
                App.db(this).notifyDataDao().deleteAll()
            }
        } else {
            // Without Firebase the database is not touched here; the deletion is sent to
            // CloudPushServices as an action instead.
            if (isRemoveAll && listImportant.size > 0) {
                dataAdaptor.mDataset.addAll(listImportant)
                val intent = Intent(this, CloudPushServices::class.java)
                intent.action = "action.delete-unimportant"
                HContext.startBackgroudService(this, intent)

            } else {
                NotificationManagerCompat.from(this).cancelAll()
                val intent = Intent(this, CloudPushServices::class.java)
                intent.action = "action.delete-all"
                HContext.startBackgroudService(this, intent)
            }
        }
        // One redraw covers every branch, since the dataset was rebuilt above.
        dataAdaptor.notifyDataSetChanged()
    }

    private fun commitOnlineClear() {
        // The request needs the current Firebase token, so it is sent only after getPushToken
        // answers; the server reply is just logged.
        getPushToken { firebaseToken ->
            val postData = JSONObject()
            postData.put("deviceId", configManage.syncToken)
            postData.put("type", 21)
            postData.put("token", firebaseToken)

            Web().Json("https://sync-host.example/push", postData.toString()) {

                Log.w(packageName, it)
            }
        }
    }

    fun updateHeapup(isShow: Boolean) {
        val transitionSet = MaterialFade()
        // Showing slides in from the top over 1000 ms, and hiding slides toward the bottom over
        // 800 ms.
        transitionSet.secondaryAnimatorProvider = SlideDistanceProvider(if (isShow) Gravity.TOP else Gravity.BOTTOM)
        transitionSet.duration = if (isShow) 1000 else 800
        // Must come before the visibility change so that change is animated.
        TransitionManager.beginDelayedTransition(bindingLayout.inAppHeapup, transitionSet)
        bindingLayout.inAppHeapup.visibility = if (isShow) View.VISIBLE else View.GONE
        if (isShow) handleHide()
    }

    fun handleHide() {
        // Each call moves the deadline to now plus 9999 ms, and each queued check hides only when
        // the deadline has passed. For example, banners at t=0 and t=3000 set deadlines of 9999
        // and 12999; the check at 10000 finds 10000 < 12999 and does nothing, and the check at
        // 13000 hides the banner.
        timeToHideNotify = System.currentTimeMillis() + 9999
        Log.e(packageName, "Update time to hide: $timeToHideNotify")
        postDelayed(10000) {
            if (System.currentTimeMillis() >= timeToHideNotify) {
                Log.e(packageName, "Hide: ${System.currentTimeMillis()} -> $timeToHideNotify")
                updateHeapup(false)
            }
        }
    }

    private fun checkUpdate() {
        val update = GetUpdate.Build()
        // The Snackbar stays until dismissed: tapping its body dismisses it, and its action opens
        // the update dialog.
        update.updateCheck(this) { isUpdate, message ->
            if (isUpdate!!) {
                val snackbar = Snackbar.make(bindingLayout.layoutMain, "Bản cập nhật mới " + getString(R.string.app_name) + "(" + update.getUpdateVersion() + ")", Snackbar.LENGTH_INDEFINITE)
                snackbar.view.setOnClickListener {
                    snackbar.dismiss()
                }
                snackbar.setAction("Cập nhật") {
                    update.show(this, getString(R.string.app_name))
                }
                snackbar.show()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        iconPush = menu.findItem(R.id.action_mute)
        // Sets the push item's title and icon to match the stored mode as soon as the menu exists.
        updateMenuPush(getPushStatus())
        return true
    }

    fun updateMenuPush(pushStatus: Int) {
        // Mode 1 shows the off state and mode 2 the important-only state; 3 and any other value
        // show the push-all state.
        when (pushStatus) {
            1 -> {
                iconPush!!.title = "Push off"
                iconPush!!.icon = HContext.DrawableCompat(this, R.drawable.baseline_push_off)
            }

            2 -> {
                iconPush!!.title = "Push Important"
                iconPush!!.icon = HContext.DrawableCompat(this, R.drawable.baseline_notification_important)
            }

            else -> {
                iconPush!!.title = "Push All"
                iconPush!!.icon = HContext.DrawableCompat(this, R.drawable.baseline_push_on)
            }
        }
    }

    private fun syncSettings() {
        Thread {
            // A fresh ConfigManage is read here, so values saved by other screens since onCreate
            // are used.
            val config = ConfigManage(this)
            val postData = JSONObject()
            postData.put("name", config.deviceName)
            postData.put("token", config.syncToken)
            // A blocking request on a worker thread. The reply is parsed on the UI thread, and a
            // failed request or a reply that is not the expected JSON is shown as a toast.
            val json = Web().JSONSync("https://sync-host.example/login", postData.toString())
            Ui.r {
                try {
                    val jsonObject = JSONObject(json)
                    // A false "status" means a sign-in page must be opened at "url" first; after
                    // the tab returns, onResume opens SyncSettings. A true status opens
                    // SyncSettings directly.
                    if (!jsonObject.getBoolean("status")) {
                        try {
                            Browser.startTab(this, jsonObject.getString("url"))
                            onResume = Runnable {
                                openActivity(Intent(this, SyncSettings::class.java)) { }
                            }
                        } catch (e: Exception) {
                            // If opening a tab throws, the URL is opened through Browser.openLink
                            // instead.
                            Ui.showUiToast(this, e.message)
                            Browser.openLink(this, jsonObject.getString("url"))
                        }
                    } else {
                        openActivity(Intent(this, SyncSettings::class.java)) { }
                    }
                } catch (e: JSONException) {
                    // Also catches a missing "status" key, and a missing "url" when it is read
                    // again in the fallback above.
                    Ui.showUiToast(this, e.message)
                }
            }
        }.start()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_clean -> clearNotifyNormal()

            R.id.action_hide -> {
                // Same hidden-bar state that updateFullscreen applies when
                // ConfigManage.foreFullscreen is set.
                isHideNav = true
                requestFullScreen()
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                hide(bindingLayout.appBar)
                show(bindingLayout.btnFab)
            }

            R.id.action_setting -> {
                // reloadActivity is passed as the callback so the fullscreen setting is applied
                // again after settings.
                openActivity(Intent(this, ActivitySettings::class.java)) {
                    reloadActivity()
                }
            }

            R.id.action_account -> {
                syncSettings()
            }

            R.id.action_mute -> {
                // cycles the push mode 1 -> 2 -> 3 -> 1
                var pushType = getPushStatus() + 1
                if (pushType > 3) {
                    pushType = 1
                }
                // The new mode is saved before the menu is updated, so the item shows the value
                // that getPushStatus will now return.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(getString(R.string.conf_push_type), pushType).apply()
                updateMenuPush(pushType)
            }
        }
        // Returns true for every item, including ids not handled above.
        return true
    }

    override fun onStart() {
        super.onStart()

        // The listener is registered for "action-new-notify-data" broadcasts while the activity is
        // started and is removed again in onStop.
        if (this::dataListener.isInitialized) HContext.registerGlobalBroadcast(this, dataListener, IntentFilter("action-new-notify-data"))
        // The list is emptied at once and refilled later, either by loadAppDb on the Firebase path
        // or by the service's broadcasts after the cache request.
        dataAdaptor.mDataset.clear()
        getPushToken { firebaseToken ->
            if (firebaseToken == "") {
                val intent = Intent(this, CloudPushServices::class.java)
                intent.action = "action.get-cache"
                HContext.startBackgroudService(this, intent)
            } else {
                // Only ever set to true in this class, and clearNotifyNormal reads it to choose
                // between direct database deletes and service actions.
                isFirebasePush = true
                loadAppDb()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Balances the registration in onStart.
        unregisterReceiver(dataListener)
    }

    companion object {
        /**
         * Held in the companion object, so the value is shared by every MainActivity instance and
         * kept after this one is destroyed.
         */
        var isFirebasePush = false
    }
}
