/*
 * Wraps android.util.Log with a "Tordanor:<title>" tag and puts a caller prefix on each message.
 * The d method discards its arguments.
 */
package com.tordanor.android.base_core.qa

import android.util.Log

object SPlog {
    //APP LOG CONFIGURATIONS
    internal val TAG = "Tordanor"

    // Debug output is disabled
    fun d(title: String, message: String) {
    }

    fun e(title: String, message: String) {
        Log.e("$TAG:$title", buildLogMsg(message))
    }
    fun w(title: String, message: String) {
        Log.w("$TAG:$title", buildLogMsg(message))
    }
    fun i(title: String, message: String) {
        Log.i("$TAG:$title", buildLogMsg(message))
    }
    fun v(title: String, message: String) {
        Log.v("$TAG:$title", buildLogMsg(message))
    }

    fun buildLogMsg(message: String): String {
        // Frame 4 is read as the caller of e, w, i or v. Calling buildLogMsg directly, or through
        // an extra layer, reports a different frame.
        val ste = Thread.currentThread().stackTrace[4]
        val sb = StringBuilder()
        sb.append("[")
        // For example, PlayerScreen.kt in onStart yields "[PlayerScreen::onStart]" followed
        // directly by the message, with no space.
        sb.append(ste.fileName.replace(".java", "").replace(".kt", ""))
        sb.append("::")
        sb.append(ste.methodName)
        sb.append("]")
        sb.append(message)
        return sb.toString()
    }

}
