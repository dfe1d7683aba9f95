/*
 * Builds and posts push notifications on phones, and shows a custom toast on TV devices. Callers
 * register the push channel with createNotificationChannel on Android O and later before
 * showNotification posts to it, since the builder targets that channel's id. showNotification
 * copies selected message data into an intent for StartActivity through formIntentExtra, wraps it
 * in a PendingIntent and posts it under a counter held in this object. applyImageUrl blocks while
 * Glide fetches a bitmap on the IO dispatcher, then sets it as the large icon, or sets a null icon
 * if an IOException occurs.
 */
package com.tordanor.android.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.bumptech.glide.Glide
import com.tordanor.android.R
import com.tordanor.android.StartActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.io.IOException

object NotificationUtils {

    val SUMMARY_ID = 0
    private val PREFS_FILE = "Shared_Pref"
    private val PREFS_USERDATA_LOGO_URL = "PREFS_USERDATA_LOGO_URL"
    private val GROUP_KEY = "com.android.example.NOTIFICATION"
    /**
     * Serves as both the PendingIntent request code and the notification id; it starts at 0 and
     * grows by one per post, so the first notification uses 0 and the next uses 1, until the
     * process restarts.
     */
    private var notificationId: Int = 0


    fun createNotificationChannel(context: Context) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (VERSION.SDK_INT >= VERSION_CODES.O) {

            // The channel id is the enum constant's name, the same string showNotification passes
            // to the builder, so the two must stay in step.
            val isPushchannel =
                notificationManager.getNotificationChannel(NotificationChannelsType.PUSH_NOTIFIACATION.name)

            if (isPushchannel == null) {
                val channel = NotificationChannel(
                    NotificationChannelsType.PUSH_NOTIFIACATION.name,
                    "Push Notification",
                    NotificationManager.IMPORTANCE_HIGH
                )
                channel.description = "My channel description"
                channel.enableLights(true)
                channel.lightColor = Color.BLUE
                channel.enableVibration(true)

                // Register the channel with the system
                notificationManager.createNotificationChannel(channel)
            }
        }
    }

    fun showNotification(
        context: Context,
        title: String?,
        body: String?,
        data: Map<String, String>
    ) {
        // Context.getColor exists only from API 23, so older devices read the color through
        // Resources instead.
        val colorId =
            if (VERSION.SDK_INT >= VERSION_CODES.M) context.getColor(R.color.notification_icon_color)
            else context.getResources().getColor(R.color.notification_icon_color)


        val notificationBuilder =
            NotificationCompat.Builder(context, NotificationChannelsType.PUSH_NOTIFIACATION.name)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(colorId)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(
                    NotificationCompat.BigTextStyle().bigText(body)
                )

        var intent = Intent(context, StartActivity::class.java)
        // Starting an activity from a non-Activity context, such as the messaging service,
        // requires a new task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        formIntentExtra(intent, data)

        // The request code is the notification id, so each notification keeps its own pending
        // intent with its own extras.
        val pendingIntent = PendingIntent.getActivity(
            context,
            notificationId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        notificationBuilder.setContentIntent(pendingIntent)

        val notification = notificationBuilder.build()
        // Auto-cancel removes the notification from the shade once the user taps it.
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

        with(NotificationManagerCompat.from(context)) {
            // The postfix increment posts under the current value, the same one used as the
            // request code above, and only then advances the counter.
            notify(notificationId++, notification)
        }
    }

    /**
     * Copies only contentType and contentId, and only when present and non-empty; for example
     * {contentType="video", contentId=""} yields just a contentType extra, and an empty map adds
     * nothing. getValue cannot throw here because each key's presence is checked first.
     */
    fun formIntentExtra(
        intent: Intent,
        data: Map<String, String>
    ) {

        if (data.keys.contains("contentType")) {
            val type =
                data.getValue("contentType")
            if (type != null && type.length > 0) {
                intent.putExtra("contentType", type)
            }
        }

        if (data.keys.contains("contentId")) {
            val id = data.getValue("contentId")
            if (id != null && id.length > 0) {
                intent.putExtra("contentId", id)
            }
        }
    }


    /**
     * Blocks the calling thread until the image load finishes and returns the same builder it was
     * given, with the large icon applied.
     */
    private fun applyImageUrl(
        context: Context,
        builder: NotificationCompat.Builder,
        imageUrl: String
    ): NotificationCompat.Builder = runBlocking {
        // Load the image off the main thread, then attach it as the large icon
        val icon: Bitmap? = withContext(Dispatchers.IO) {
            try {
                val futureTarget = Glide.with(context).asBitmap().load(imageUrl).submit()
                val bitmap = futureTarget.get()
                // Releases Glide's request target once the bitmap has been taken from it.
                Glide.with(context).clear(futureTarget)
                bitmap
            } catch (e: IOException) {
                null
            }
        }
        builder.setLargeIcon(icon)
    }


    fun showAndroidTvToast(context: Context, title: String?, body: String?) {

        val toast = Toast(context)
        val view = LayoutInflater.from(context).inflate(R.layout.notification, null)

        val notificationTittleText = view.findViewById(R.id.notification_title) as TextView
        notificationTittleText.setText(title)

        val notificationBodyText = view.findViewById(R.id.notification_body) as TextView
        notificationBodyText.setText(body)

        toast.setView(view)
        // Pins the toast to the top-end corner, offset 100 pixels on each axis.
        toast.setGravity(Gravity.TOP or Gravity.END, 100, 100)
        toast.setDuration(Toast.LENGTH_LONG)
        toast.show()
    }
}
