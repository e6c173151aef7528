/*
 * Turns each incoming FCM message into a high-priority notification whose tap opens MainActivity.
 * Any "url" from the data payload is passed along as an intent extra. The channel is created on
 * every message on Android 8 and later. All notifications use id 0, so a new one replaces the one
 * already shown.
 */
package com.norreria.withlogin

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    private val TAG = "MyFirebaseMessagingService"
    private val CHANNEL_ID = "default_channel_id"
    private val CHANNEL_NAME = "Default Channel"

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: ${remoteMessage.from}")

        // Notification-payload fields win over data keys. When both are missing, the title becomes
        // "Notifikasi" and the body is empty.
        val title = remoteMessage.notification?.title ?: remoteMessage.data["title"]
        val body = remoteMessage.notification?.body ?: remoteMessage.data["body"]
        val url = remoteMessage.data["url"]

        showNotification(title ?: "Notifikasi", body ?: "", url)
    }

    private fun showNotification(title: String, message: String, url: String?) {
        val intent = Intent(this, MainActivity::class.java).apply {
            url?.let { putExtra("url", it) }
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

        // Request code 0 with FLAG_UPDATE_CURRENT makes each new message overwrite the extras of
        // the one shared PendingIntent. FLAG_ONE_SHOT lets it fire only once, and FLAG_IMMUTABLE
        // is required when targeting Android 12 and later.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Default notification channel"
                enableLights(true)
                enableVibration(true)
            }
            // Creating a channel whose id already exists leaves its importance unchanged, so
            // settings the user changed are kept.
            notificationManager.createNotificationChannel(channel)
        }

        val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.norreria)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setSound(soundUri)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)

        // The fixed id 0 means only the latest message stays visible.
        notificationManager.notify(0, notificationBuilder.build())
    }
}
