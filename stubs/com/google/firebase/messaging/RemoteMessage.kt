// Stand-in for the Firebase push message: read from the intent's extras, where "from" is the sender,
// "title" and "body" make the notification payload and every other extra is a data entry.
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(extras: Bundle) {

    val from: String? = extras.getString("from")

    val data: Map<String, String> = (extras.keySet() - setOf("from", "title", "body"))
        .associateWith { extras.getString(it).orEmpty() }

    val notification: Notification? =
        if (extras.containsKey("title") || extras.containsKey("body"))
            Notification(extras.getString("title"), extras.getString("body"))
        else null

    /**
     * Keeps only title and body; Firebase's Notification also carries icon, color, sound and more.
     */
    class Notification(val title: String?, val body: String?)
}
