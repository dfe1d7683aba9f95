package com.tordanor.android.base_ui

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.tordanor.android.base_core.EMPTY_ID
import com.tordanor.android.base_core.EXTRA_NOTIFICATION_CONTENT
import com.tordanor.android.base_core.EXTRA_NOTIFICATION_TV_CHANNEL_ID
import com.tordanor.android.base_core.domain.push.PushDirection
import com.tordanor.android.base_core.domain.push.createPushDirection

fun hideKeyboard(view: View) {
    val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

fun showKeyBoard(context: Context, view: View) {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

/** The remote's OK: the D-pad centre or an enter key. */
fun checkOKBtn(keyCode: Int): Boolean =
    keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER

/** A digit key of the remote or of a number pad. */
fun isValidKeyForNumberKeyboard(keyCode: Int): Boolean =
    keyCode in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 || keyCode in KeyEvent.KEYCODE_NUMPAD_0..KeyEvent.KEYCODE_NUMPAD_9

/** Where a tapped push notification leads, read from the extras its intent carries; null for none. */
fun formPushDirectionFromIntent(intent: Intent?): PushDirection? {
    val extras = intent?.extras ?: return null
    val channelId = extras.get(EXTRA_NOTIFICATION_TV_CHANNEL_ID)?.toString()?.toIntOrNull() ?: EMPTY_ID
    return createPushDirection(extras.get(EXTRA_NOTIFICATION_CONTENT)?.toString(), channelId)
}

/** Phones stay in portrait; tablets (600dp and wider) follow the sensor. */
fun getCorrectMobileOrientation(resources: Resources): Int =
    if (resources.getBoolean(R.bool.is_phone_less_then_600dp)) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    else ActivityInfo.SCREEN_ORIENTATION_SENSOR
