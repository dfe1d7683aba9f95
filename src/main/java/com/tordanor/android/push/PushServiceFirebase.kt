/*
 * Receives Firebase messages and turns each one into a visible alert: a system notification on
 * ordinary devices, or a custom toast on Android TV. Display work is posted to the main looper
 * because toasts and view inflation need a thread with a Looper.
 */
package com.tordanor.android.push

import android.content.ContentValues
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.tordanor.android.utils.device.isAndroidTV

class PushServiceFirebase : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        Log.d(ContentValues.TAG, "Refreshed token received")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        Log.d(ContentValues.TAG, "Message ${remoteMessage.messageId} ")
        sendNotification(remoteMessage)
    }

    private fun sendNotification(remoteMessage: RemoteMessage) {
        // Firebase calls onMessageReceived on a background thread, so the work is moved to the
        // main thread here.
        val handler = Handler(Looper.getMainLooper())
        handler.post {

            val title = remoteMessage.notification?.title
            val body = remoteMessage.notification?.body
            // The data map may be empty, in which case the notification opens StartActivity
            // without content extras.
            val dataPayload = remoteMessage.data

            if (!isAndroidTV(applicationContext)) {
                NotificationUtils.showNotification(this, title, body, dataPayload)
            } else {
                NotificationUtils.showAndroidTvToast(applicationContext, title, body)
            }
        }
    }
}
