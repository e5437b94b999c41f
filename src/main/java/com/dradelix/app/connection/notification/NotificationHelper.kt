/*
 * Builds Android notifications for the WebSocket service and for incoming extension requests. The
 * service notification is ongoing and cannot be cleared. The two message notifications wrap an
 * activity intent in a PendingIntent and share one private builder. That builder returns a fixed
 * id paired with the notification, and the caller posts it with that id.
 */
package com.dradelix.app.connection.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import androidx.core.app.NotificationCompat
import com.dradelix.app.R

object NotificationHelper {

    @JvmStatic
    fun buildServiceNotification(context: Context): Notification {
        val notification = NotificationCompat.Builder(context, "com.dradelix.channel.ws")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setSmallIcon(R.drawable.ic_miji_logo)
            .setContentTitle(context.getString(R.string.notifyWsServiceRunning))
            .setContentText(context.getString(R.string.notifyWsRunningDescribe))
            .setColor(Color.WHITE)
            .setCategory("com.dradelix.channel.ws")
            .setOngoing(true).setShowWhen(true).build()
        // FLAG_NO_CLEAR keeps clear-all from removing the running-service notice, and
        // FLAG_ONLY_ALERT_ONCE stops re-posts under the same id from alerting again.
        notification.flags = notification.flags or Notification.FLAG_NO_CLEAR
        notification.flags = notification.flags or Notification.FLAG_ONLY_ALERT_ONCE

        return notification
    }

    @JvmStatic
    fun buildAirLoginNotification(context: Context, activityIntent: Intent): Pair<Int, Notification> {
        // NEW_TASK is added because the activity is launched from a PendingIntent, outside any
        // existing activity context.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Both message builders use request code 100 with FLAG_UPDATE_CURRENT, so when the two
        // intents are filter-equal, the later call replaces the extras in the earlier
        // PendingIntent.
        val pendingIntent = PendingIntent.getActivity(context,
                100,
                activityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT)
        val msg = context.getString(R.string.notify_airlogin_request)
        // Id 200 differs from the copy-password id 201, so both notifications can be shown at the
        // same time without replacing each other.
        return buildNotification(context, 200, "com.dradelix.channel.msg", msg, pendingIntent)
    }

    @JvmStatic
    fun buildCopyPasswordNotification(context: Context, data: Intent): Pair<Int, Notification> {
        data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val pendingIntent = PendingIntent.getActivity(context,
                100,
                data,
                PendingIntent.FLAG_UPDATE_CURRENT)
        val msg = context.getString(R.string.notifyCopyPasswordRequest)
        return buildNotification(context, 201, "com.dradelix.channel.msg", msg, pendingIntent)
    }

    /**
     * The channel argument is used only for setCategory; the builder's channel id is always
     * "com.dradelix.channel.msg".
     */
    private fun buildNotification(context: Context,
                                  id: Int,
                                  channel: String,
                                  content: String,
                                  intent: PendingIntent): Pair<Int, Notification> {
        val notification = NotificationCompat.Builder(context, "com.dradelix.channel.msg")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setSmallIcon(R.drawable.ic_miji_logo)
            .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
            .setContentText(content)
            .setCategory(channel)
            .setContentTitle(context.getString(R.string.app_name))
            .setColor(Color.BLUE)
            .setAutoCancel(true)
            .setContentIntent(intent)
            .setOngoing(true)
            .build()
        // The id is returned with the notification so the caller posts and later cancels it under
        // the same id.
        return id to notification
    }

}
