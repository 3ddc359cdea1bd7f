/*
 * Lets the user edit the device name and sync token, stored through ConfigManage, and on save also
 * fetches the push token before closing.
 */
package com.zalroria.antigoo.ui

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.messaging.FirebaseMessaging
import com.zalroria.antigoo.ConfigManage
import com.zalroria.antigoo.R

/** The device's sync settings; saving also keeps the current push token as diskBaseToken. */
class SyncSettings : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sync_settings)
        val config = ConfigManage(this)
        val deviceName = findViewById<EditText>(R.id.deviceName)
        val syncToken = findViewById<EditText>(R.id.syncToken)
        deviceName.setText(config.deviceName)
        syncToken.setText(config.syncToken)
        findViewById<Button>(R.id.btnSave).setOnClickListener {
            config.deviceName = deviceName.text.toString()
            config.syncToken = syncToken.text.toString()
            // The screen closes only once the token request completes; when it fails or gives no
            // token, the name and sync token are still saved and diskBaseToken keeps its old
            // value.
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (task.isSuccessful && task.result != null) config.diskBaseToken = task.result
                finish()
            }
        }
    }
}
