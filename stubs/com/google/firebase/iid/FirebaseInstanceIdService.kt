// Stand-in for the Firebase instance ID service, which needs Google's servers: the push service's
// intent hands this install the token in its extra "token", then onTokenRefresh runs.
package com.google.firebase.iid

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseInstanceIdService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // The token comes from the intent extra; in Firebase it comes from Google's servers.
        FirebaseInstanceId.getInstance().token = intent.getStringExtra("token")
        onTokenRefresh()
        return START_NOT_STICKY
    }

    open fun onTokenRefresh() {}
}
