package com.zalroria.antigoo.Services

import android.app.PendingIntent
import android.os.Build

class CloudPushServices {
    companion object {
        const val ACT_VIEW = "act-view"
        const val ACT_VIEW_DISMISS = "act-view-dismiss"
        const val ACT_DELETE = "act-delete"
        val CHANNEL_SERVICE = "arm-iot-service"
        val CHANNEL_PUSH = "push-channel"
        val CHANNEL_IMPORTANT = "important-channel"
        var notificationID = 10
        val FLAG = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_IMMUTABLE

    }
}
