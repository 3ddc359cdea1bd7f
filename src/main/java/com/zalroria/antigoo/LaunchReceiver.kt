package com.zalroria.antigoo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zalroria.antigoo.Services.CloudPushServices
import huynguyen.hlibs.android.HContext

/** The startup path, at boot and on every launch of the main screen. */
class LaunchReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            HContext.startBackgroudService(context, Intent(context, CloudPushServices::class.java))
        }
    }
}
