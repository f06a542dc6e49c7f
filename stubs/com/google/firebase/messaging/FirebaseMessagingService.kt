// Stand-in for the Firebase messaging client, which needs Google's push servers: the push service's
// intent becomes the call, a new token when it has the extra "token", else a message.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        val token = intent.getStringExtra("token")
        // Every message reaches onMessageReceived here, whereas Firebase shows notification
        // messages itself while the app is in the background.
        if (token != null) onNewToken(token) else onMessageReceived(RemoteMessage(intent.extras ?: Bundle()))
        return START_NOT_STICKY
    }

    open fun onMessageReceived(remoteMessage: RemoteMessage?) {}

    open fun onNewToken(token: String?) {}
}
