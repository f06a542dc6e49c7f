/*
 * Handles push messages and token changes for the app. Each incoming message is logged and shown
 * as a notification that opens MainActivity. The title and body come from the message's
 * notification part, so a message with only data gives a notification with no text. A new token
 * goes to the top-level Context.sendRegistrationToServer. That function posts the token and the
 * device's ID to the backend through WebServiceClient and BackEndApi, and it records the success
 * in shared preferences when the reply is HTTP 200.
 */
package jallario.com.kagwirawo.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.provider.Settings
import android.support.v4.app.NotificationCompat
import android.util.Log

import jallario.com.kagwirawo.R
import jallario.com.kagwirawo.activities.MainActivity
import jallario.com.kagwirawo.model.DeviceData
import jallario.com.kagwirawo.model.DeviceResult
import jallario.com.kagwirawo.network.BackEndApi
import jallario.com.kagwirawo.network.WebServiceClient

import com.google.firebase.messaging.RemoteMessage

import java.util.Random

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {

    val TAG = "Service"
    val icon = R.mipmap.ic_launcher

    /**
     * Asserts remoteMessage non-null.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)

        Log.d("Msg", "Message received [" + remoteMessage!!.data + "]")

        Log.d(TAG, "From: " + remoteMessage.from)

        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)

        }

        if (remoteMessage.notification != null) {
            Log.d(TAG, "Message Notification Title: " + remoteMessage.notification!!.title)
            Log.d(TAG, "Message Notification Body: " + remoteMessage.notification!!.body)
        }

        val intent = Intent(this, MainActivity::class.java)
        // If MainActivity is already in the task, CLEAR_TOP finishes the activities above it
        // instead of stacking a new copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // A random request code keeps this PendingIntent separate from earlier ones built on the
        // same intent, so using one notification's one-shot intent does not cancel another's.
        val pendingintent = PendingIntent.getActivity(
            this, Random().nextInt(), intent,
            PendingIntent.FLAG_ONE_SHOT
        )


        // This must equal the ID of the channel created below, or API 26+ devices will not post
        // the notification.
        val channelid = "Default"

        var mBuilder =
            NotificationCompat.Builder(this, channelid)
                .setContentTitle(remoteMessage.notification?.title)
                .setContentText(remoteMessage.notification?.body).setAutoCancel(true)
                .setContentIntent(pendingintent)
                .setLargeIcon(BitmapFactory.decodeResource(resources, icon))


        val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // On API 26+ the channel is created on every message.
        // Recreating an existing ID keeps its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A small icon is required for a notification to post, so both branches set the same
            // one.
            mBuilder.setSmallIcon(R.drawable.logo_white)
            mBuilder.color = resources.getColor(R.color.colorPrimaryDark)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = NotificationChannel(
                    channelid,
                    "Default channel",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                // Creating a channel whose ID already exists leaves its user-visible importance
                // unchanged, so calling this on every message is harmless.
                mNotificationManager.createNotificationChannel(notificationChannel)
            }
        } else {

            mBuilder.setSmallIcon(R.drawable.logo_white)
        }

        // IDs fall in 1410 to 1509; for example, a draw of 37 gives 1447. A later message that
        // draws an ID still on screen replaces that notification.
        mNotificationManager.notify(1410 + Random().nextInt(100), mBuilder.build())

    }

    override fun onNewToken(token: String?) {

        // Get updated InstanceID token.
        Log.d(TAG, "Refreshed token: " + token!!)


        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // Instance ID token to your app server.
        sendRegistrationToServer(token)
    }
}

/**
 * Registers this device's push token with the alerts backend. Both token paths, a new token and an
 * instance ID refresh, call it on their service.
 */
fun Context.sendRegistrationToServer(token: String?) {

    var deviceData = DeviceData()
    deviceData.registration_id = token
    deviceData.type = "Android"
    // The device ID is read twice from the same setting. The name is "Android" joined directly to
    // it, so an ID of abc1 gives the name Androidabc1.
    deviceData.device_id = Settings.Secure.getString(
        applicationContext.contentResolver,
        Settings.Secure.ANDROID_ID
    )
    deviceData.active = true
    deviceData.name = "Android" + Settings.Secure.getString(
        applicationContext.contentResolver,
        Settings.Secure.ANDROID_ID
    )

    // A new API proxy is created on every registration, while getClient reuses the one Retrofit
    // instance.
    val backendApi = WebServiceClient.getClient().create(BackEndApi::class.java)
    // enqueue sends the request in the background and returns at once, and Retrofit on Android
    // delivers the callbacks on the main thread.
    backendApi.sendNow(deviceData).enqueue(object : Callback<DeviceResult> {
        override fun onResponse(call: Call<DeviceResult>?, response: Response<DeviceResult>?) {

            // Only exactly 200 counts as success; other 2xx codes go to the else branch.
            if (response!!.code() == 200) {
                println("device added : " + response.code() + " : " + response.body())

                val sharedPreference = getSharedPreferences("PREFERENCE_NAME", Context.MODE_PRIVATE)

                val editor = sharedPreference.edit()
                // The flag is stored as the string "true" under key "Added" in the file
                // "PREFERENCE_NAME", so readers must use getString, not getBoolean; apply writes
                // it to disk asynchronously.
                editor.putString("Added", "true")
                editor.apply()

            } else {
                // Every non-200 reply leaves the "Added" preference untouched.
                println("device added : " + response.code() + " : " + response.errorBody())
            }
        }

        // Network and conversion errors end here; they are only printed, and the preference stays
        // unset.
        override fun onFailure(call: Call<DeviceResult>?, t: Throwable?) {

            println(t.toString())
        }
    })


}
