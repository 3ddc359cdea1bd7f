/*
 * A screenless activity that acts on the intent's action, then finishes right away.
 */
package com.zalroria.antigoo.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import com.zalroria.antigoo.Services.CloudPushServices
import huynguyen.hlibs.android.inet.Browser

/** A posted notification's tap and Open action: opens "target", then finishes. */
class LaunchActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        when (intent.action) {
            CloudPushServices.ACT_VIEW -> Browser.openLink(this, intent.getStringExtra("target") ?: "")
            CloudPushServices.ACT_VIEW_DISMISS -> {
                // This branch removes the notification before opening, unlike ACT_VIEW; a missing
                // "notifyId" extra cancels id 0.
                NotificationManagerCompat.from(this).cancel(intent.getIntExtra("notifyId", 0))
                Browser.openLink(this, intent.getStringExtra("target") ?: "")
            }
        }
        // Reached for any action, unknown ones included.
        finish()
    }
}
