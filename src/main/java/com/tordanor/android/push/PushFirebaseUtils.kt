/*
 * Asynchronously fetches the current Firebase Cloud Messaging registration token and hands it to a
 * caller-supplied callback. If the task fails, the exception is logged and the callback is never
 * called, so callers get no value rather than an error.
 */
package com.tordanor.android.push

import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging

object PushFirebaseUtils {

    fun getTocken(context: Context, pushTokenLambda: (token: String) -> Unit) {

        FirebaseMessaging.getInstance().token
            .addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w("ContentValues", "Fetching FCM registration token failed", task.exception)
                    return@OnCompleteListener
                }

                // Get new FCM registration token
                val token = task.result

                // Log without exposing the token itself
                val msg = "New tocken received"
                Log.w("ContentValues", "FCM_token received")
                Log.d("ContentValues", msg)

                pushTokenLambda(token)
            })
    }

}
