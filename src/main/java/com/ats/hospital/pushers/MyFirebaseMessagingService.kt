/*
 * Receives Firebase Cloud Messaging messages and shows each as a high-priority system notification
 * that opens the splash screen. onMessageReceived logs the sender and payloads. It then takes the
 * title and body from the data map when it has entries, or from the notification payload
 * otherwise, and passes them to the companion's sendNotification. sendNotification registers the
 * notification channel on every call before posting, and a shared atomic counter gives each
 * notification a new id. Token refreshes are logged and passed to sendRegistrationToServer.
 */
package com.ats.hospital.pushers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.ats.hospital.R
import com.ats.hospital.presenter.ui.activities.SplashActivity
import com.ats.hospital.utils.LoggerHelper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.concurrent.atomic.AtomicInteger

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        LoggerHelper.error("From: " + remoteMessage.from)

        // Check if message contains a data payload.
        if (remoteMessage.data != null) {
            LoggerHelper.error("Message data payload: " + remoteMessage.data)
        }

        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            LoggerHelper.error("Message Notification Body: " + remoteMessage.notification!!.body)
        }

        val appName = getString(R.string.app_name)
        val data = remoteMessage.data
        // The "title" and "body" data keys take precedence whenever the data map is non-empty, and
        // the notification payload is read only for messages without data.
        if (data.size > 0) {
            Log.e("NOTI", "data != null && data.size() > 0")
            val title = data["title"]
            val body = data["body"]
            sendNotification(this@MyFirebaseMessagingService, title!!, body!!)
        } else {
            Log.e("NOTI", "data == null")
            sendNotification(
                this@MyFirebaseMessagingService,
                remoteMessage.notification!!.title!!,
                remoteMessage.notification!!.body!!
            )
        }
    }

    /**
     * Called when the FCM registration token is refreshed.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        LoggerHelper.error("Refreshed token")

        sendRegistrationToServer(token)
    }

    /**
     * Currently does nothing with the token.
     *
     * @param token The new token.
     */
    private fun sendRegistrationToServer(token: String) {
    }

    companion object {
        /**
         * Shared by all calls in the process, and incrementAndGet adds before returning, so the
         * first id posted is 101. Later ids keep counting up, so a new notification does not
         * replace an older one.
         */
        private val notificationId = AtomicInteger(100)

        // Shows a notification that opens SplashActivity when tapped.
        fun sendNotification(context: Context, title: String, message: String) {
            val intent = Intent(context, SplashActivity::class.java)
            // If SplashActivity is already in the task, CLEAR_TOP finishes the activities above it
            // instead of stacking another copy on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // Apps targeting Android 12 (S) must give a PendingIntent an explicit mutability flag,
            // so FLAG_MUTABLE is passed there. Older versions get FLAG_ONE_SHOT instead.
            val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE)
            } else {
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT)
            }


            try {
                // The builder's channel id matches the channel created below; on Android 8 and
                // later a notification posted to an unregistered channel is not shown.
                val mBuilder =
                    NotificationCompat.Builder(context, "ksaHospitalsCareware.me")
                        .setSmallIcon(R.mipmap.ic_circle_launcher)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(pendingIntent)
                        .setWhen(System.currentTimeMillis())
                        .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                // On Android 8 and later the channel's importance and settings control sound and
                // heads-up display, not the builder's priority and sound. Creating a channel with
                // an existing id again is allowed and does not fail.
                val notificationChannel = NotificationChannel(
                    "ksaHospitalsCareware.me",
                    "ksaHospitalsCareware",
                    NotificationManager.IMPORTANCE_HIGH
                )
                notificationChannel.description = "ksaHospitalsCareware"
                notificationChannel.enableLights(true)
                notificationChannel.enableVibration(true)
                notificationManager.createNotificationChannel(notificationChannel)
                notificationManager.notify(notificationId.incrementAndGet(), mBuilder.build())


            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
