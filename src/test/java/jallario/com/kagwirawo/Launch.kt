/*
 * Drives the app as a phone and push service would. Phone.boot writes the ANDROID_ID and points
 * the api.url system property at the local HTTPS backend. launch then opens whatever activity
 * answers the launcher intent, and push starts the service registered for an action with string
 * extras, then waits until the app's OkHttp dispatcher has no running or queued calls. Launch.run
 * uses the -Dtitle, -Dbody, -Dtoken and -Drefreshed properties to print what the phone shows and
 * what the backend holds. Both Launch and AppTest call boot before anything else.
 */
package jallario.com.kagwirawo

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.ViewGroup
import android.widget.TextView

import backend.AlertsBackend
import com.google.gson.Gson
import jallario.com.kagwirawo.network.WebServiceClient

import okhttp3.OkHttpClient

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

const val MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT"
const val INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT"

/** The start command, not a test: mvn -q test -Dtest=Launch -Dtitle= -Dbody= -Dtoken= -Drefreshed= */
@RunWith(RobolectricTestRunner::class)
class Launch {

    @Test
    fun run() {
        Phone.boot("launch-phone")
        println("MainActivity shows: " + Phone.launch())
        // A message is pushed only when -Dtitle is given, and the body defaults to empty.
        System.getProperty("title")?.let { title ->
            Phone.push(MESSAGING_EVENT, "title" to title, "body" to System.getProperty("body", ""))
            Phone.notifications().forEach {
                println("notification on ${it.channelId}: " + it.extras.getString(Notification.EXTRA_TITLE) +
                    " / " + it.extras.getString(Notification.EXTRA_TEXT) + ", opens " + Phone.opens(it))
            }
        }
        // A token goes through the messaging service and a refreshed token through the instance ID
        // service, and each is followed by a printout.
        System.getProperty("token")?.let { register(MESSAGING_EVENT, it) }
        System.getProperty("refreshed")?.let { register(INSTANCE_ID_EVENT, it) }
    }

    private fun register(action: String, token: String) {
        Phone.push(action, "token" to token)
        println("backend holds " + Gson().toJson(AlertsBackend.devices) + ", Added = " + Phone.added())
    }
}

/** The phone's and the push service's part, for Launch and the tests. */
object Phone {

    /**
     * This is a getter, so every access reads the application of the test that is running.
     */
    val app: Context get() = RuntimeEnvironment.getApplication()

    fun boot(androidId: String) {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, androidId)
        // Reading url starts the backend on first use, so the property carries the port it
        // actually bound.
        System.setProperty("api.url", AlertsBackend.url)
    }

    /** Launches what the home screen finds for MAIN/LAUNCHER, and gives the text it shows. */
    @Suppress("UNCHECKED_CAST")
    fun launch(): CharSequence {
        val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() throws unless exactly one activity in the package matches, so this checks the
        // manifest as well.
        val name = app.packageManager.queryIntentActivities(home, 0).single().activityInfo.name
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, home).setup().get()
        return (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView).text
    }

    /** Starts the service registered for [action] and waits for its calls to the backend. */
    @Suppress("UNCHECKED_CAST")
    fun push(action: String, vararg extras: Pair<String, String>) {
        // Resolves the service through its manifest intent filter; single() throws unless exactly
        // one service matches.
        val name = app.packageManager.queryIntentServices(Intent(action).setPackage(app.packageName), 0)
            .single().serviceInfo.name
        val intent = Intent(action).setClassName(app, name)
        extras.forEach { intent.putExtra(it.first, it.second) }
        // Runs onCreate and then onStartCommand with flags 0 and startId 1.
        Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create().startCommand(0, 1)
        val dispatcher = (WebServiceClient.getClient().callFactory() as OkHttpClient).dispatcher
        // Polls every 20 ms until the dispatcher behind WebServiceClient's Retrofit client is
        // idle.
        while (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0) Thread.sleep(20)
    }

    /**
     * Gives null when the Added key was never written.
     */
    fun added() = app.getSharedPreferences("PREFERENCE_NAME", Context.MODE_PRIVATE).getString("Added", null)

    fun notifications() =
        app.getSystemService(NotificationManager::class.java)!!.activeNotifications.map { it.notification }

    /**
     * Reads the intent saved in the notification's PendingIntent and gives its component's class
     * name, or null when it has no component.
     */
    fun opens(notification: Notification) = shadowOf(notification.contentIntent).savedIntent.component?.className
}
