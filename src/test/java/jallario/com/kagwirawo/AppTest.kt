/*
 * Runs the app under Robolectric through Phone and checks four things: the launcher's text, the
 * notification a push message posts, where tapping that notification leads, and device
 * registration after a new or refreshed token. Registration is read back from AlertsBackend's
 * device map and the Added preference. Each test first boots with ANDROID_ID test-phone, and the
 * registered record is found under that id.
 */
package jallario.com.kagwirawo

import android.app.Notification
import android.os.Build

import backend.AlertsBackend
import jallario.com.kagwirawo.activities.MainActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AppTest {

    @Before
    fun boot() = Phone.boot("test-phone")

    @Test
    fun launcherShowsMainActivity() {
        // launch fails unless exactly one activity answers MAIN/LAUNCHER and its layout's first
        // view is a TextView.
        assertEquals("Kagwirawo", Phone.launch().toString())
    }

    @Test
    fun messageShowsItsNotification() {
        Phone.push(MESSAGING_EVENT, "title" to "Flood", "body" to "Move uphill")

        val it = Phone.notifications().single()
        // All six fields are compared in one list, so a failure shows every mismatch at once:
        // channel, title, text, small icon, color and the large icon's intrinsic width.
        assertEquals(
            listOf("Default", "Flood", "Move uphill", R.drawable.logo_white, Phone.app.getColor(R.color.colorPrimaryDark), 48),
            listOf(it.channelId, it.extras.getString(Notification.EXTRA_TITLE), it.extras.getString(Notification.EXTRA_TEXT),
                it.smallIcon.resId, it.color, it.getLargeIcon().loadDrawable(Phone.app)!!.intrinsicWidth)
        )
        assertEquals(MainActivity::class.java.name, Phone.opens(it))
    }

    @Test
    fun dataOnlyMessageNotifies() {
        // With no title or body extra, the messaging stub's RemoteMessage has a null notification,
        // yet exactly one notification must still appear.
        Phone.push(MESSAGING_EVENT, "level" to "high")

        assertEquals(MainActivity::class.java.name, Phone.opens(Phone.notifications().single()))
    }

    @Test
    fun messageNotifiesBelowApi26() {
        // Makes SDK_INT read 25, one level below 26, the level that introduced notification
        // channels.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 25)
        Phone.push(MESSAGING_EVENT, "title" to "Flood")

        assertEquals(1, Phone.notifications().size)
    }

    @Test
    fun newTokenRegistersTheDevice() {
        Phone.push(MESSAGING_EVENT, "token" to "token-new")

        val it = AlertsBackend.devices.getValue("test-phone")
        // The expected name is "Android" followed by the ANDROID_ID set in boot.
        assertEquals(listOf("token-new", "Android", true, "Androidtest-phone"), listOf(it.registration_id, it.type, it.active, it.name))
        assertEquals("true", Phone.added())
    }

    @Test
    fun emptyTokenIsRefused() {
        // Booting a fresh ANDROID_ID means any record under this key could only come from this
        // test.
        Phone.boot("empty-token-phone")
        Phone.push(MESSAGING_EVENT, "token" to "")

        assertNull(AlertsBackend.devices["empty-token-phone"])
        assertNull(Phone.added())
    }

    @Test
    fun tokenRefreshRegistersTheDevice() {
        // This action reaches the instance ID service, which stores the token and then calls
        // onTokenRefresh.
        Phone.push(INSTANCE_ID_EVENT, "token" to "token-refreshed")

        assertEquals("token-refreshed", AlertsBackend.devices.getValue("test-phone").registration_id)
        assertEquals("true", Phone.added())
    }
}
