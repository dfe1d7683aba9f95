/*
 * Reports whether the UI mode service says the app is running on a television, and logs the
 * outcome under a shared tag.
 */
package com.tordanor.android.utils.device

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration

import com.tordanor.android.base_core.qa.SPlog

val DIVECI_RUNNING_TAG = "DeviceTypeRuntimeCheck"
fun isAndroidTV(context: Context): Boolean {
    val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
    // Only the television mode type counts, so desk, car, watch and every other mode type return
    // false.
    return if (uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) {
        SPlog.d(DIVECI_RUNNING_TAG, "Running on a TV Device")
        true
    } else {
        SPlog.d(DIVECI_RUNNING_TAG, "Running on a non-TV Device")
        false
    }

}
