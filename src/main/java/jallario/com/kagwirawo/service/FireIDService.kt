package jallario.com.kagwirawo.service

import android.util.Log

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

/**
 * Receives instance ID token refreshes for this app install.
 */
class FireIDService : FirebaseInstanceIdService() {

    private val TAG = "MyFirebaseIIDService"

    /**
     * The non-null assertion throws if the instance ID has no token yet.
     */
    override fun onTokenRefresh() {
        // Get updated InstanceID token.
        val refreshedToken = FirebaseInstanceId.getInstance().token!!
        Log.d(TAG, "Refreshed token: $refreshedToken")

        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // Instance ID token to your app server.
        sendRegistrationToServer(refreshedToken)
    }

    private fun sendRegistrationToServer(token: String?) {
        // The explicit Context receiver reaches the one registration in FirebaseMessagingService.kt.
        applicationContext.sendRegistrationToServer(token)
    }
}
