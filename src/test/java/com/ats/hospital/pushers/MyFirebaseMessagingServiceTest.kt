/*
 * Runs MyFirebaseMessagingService, created by Robolectric, and feeds RemoteMessage objects
 * straight to onMessageReceived. It then inspects what was posted through the shadow
 * NotificationManager. assertPosted requires exactly one notification and checks its title and
 * text extras. It also checks that the notification's channel exists and that tapping it starts
 * SplashActivity. One test checks the manifest instead: the messaging event action must resolve to
 * this service alone within the app's package.
 */
package com.ats.hospital.pushers

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import androidx.core.os.bundleOf
import com.ats.hospital.presenter.ui.activities.SplashActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    private val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
    private val notifications = service.getSystemService(NotificationManager::class.java)
    private val manager = shadowOf(notifications)

    /** The one notification posted: its title and text, on the channel the service made, opening the splash. */
    private fun assertPosted(title: String, text: String) {
        val notification = manager.allNotifications.single()
        assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertNotNull(notifications.getNotificationChannel(notification.channelId))
        val tap = shadowOf(notification.contentIntent)
        assertEquals(true, tap.isActivityIntent)
        assertEquals(SplashActivity::class.java.name, tap.savedIntent.component!!.className)
    }

    @Test
    fun manifestRoutesMessagesToTheService() {
        // Setting the package limits the lookup to this app's own services.
        val hosts = service.packageManager.queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(service.packageName), 0)
        assertEquals(listOf(MyFirebaseMessagingService::class.java.name), hosts.map { it.serviceInfo.name })
    }

    @Test
    fun dataMessagePostsItsTitleAndBody() {
        service.onMessageReceived(
            RemoteMessage.Builder("sender@fcm.googleapis.com").addData("title", "Lab result").addData("body", "Your result is ready").build()
        )
        assertPosted("Lab result", "Your result is ready")
    }

    @Test
    fun notificationOnlyMessagePostsItsPayload() {
        // This message is built from a raw bundle because RemoteMessage.Builder only sets data;
        // the gcm.n keys carry the notification's title and body.
        service.onMessageReceived(RemoteMessage(bundleOf("gcm.n.e" to "1", "gcm.n.title" to "Appointment", "gcm.n.body" to "Tomorrow at 10:00")))
        assertPosted("Appointment", "Tomorrow at 10:00")
    }

    @Test
    fun dataPayloadWinsOverTheNotification() {
        service.onMessageReceived(
            RemoteMessage(bundleOf("gcm.n.e" to "1", "gcm.n.title" to "Appointment", "gcm.n.body" to "Tomorrow", "title" to "Invoice", "body" to "Paid"))
        )
        assertPosted("Invoice", "Paid")
    }
}
