/*
 * Keeps the app alive as a foreground service that shows an ongoing, low-priority notification,
 * and tapping it reopens MainActivity. Callers use the companion start and stop methods. onCreate
 * registers the notification channel before onStartCommand posts the notification on that channel
 * through startForeground.
 */
package com.jalnobex.catairquality.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.jalnobex.catairquality.MainActivity
import com.jalnobex.catairquality.R
import com.jalnobex.catairquality.i18n.Strings

class AirQualityService : Service() {

    companion object {
        fun start(context: Context) {
            // startForegroundService obliges the service to call startForeground soon after it
            // starts, and onStartCommand does so.
            context.startForegroundService(Intent(context, AirQualityService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, AirQualityService::class.java))
        }
    }

    private val CHANNEL_ID = "air_quality_service"
    private val NOTIFICATION_ID = 101

    override fun onCreate() {
        super.onCreate()
        // onCreate runs before the first onStartCommand, so the channel named by CHANNEL_ID exists
        // before any notification is posted to it.
        createNotificationChannel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // This runs on every start request, including repeated ones. Reusing NOTIFICATION_ID
        // replaces the one notification instead of adding another.
        startForeground(NOTIFICATION_ID, createNotification())
        // START_STICKY lets the system recreate the service after killing it, possibly with a null
        // intent, which is why intent is nullable.
        return START_STICKY
    }

    private fun createNotification(): Notification {
        // With request code 0 and FLAG_UPDATE_CURRENT, every call yields the same PendingIntent,
        // updated in place.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(Strings.t("airQuality"))
            .setContentText(Strings.t("recordingActive"))
            .setSmallIcon(R.drawable.ic_leaf)
            .setOngoing(true)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
    }

    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            CHANNEL_ID,
            Strings.t("logService"),
            NotificationManager.IMPORTANCE_LOW
        )
        val manager = getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(channel)
    }

    /**
     * Binding is not supported, so clients can only start or stop the service.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
