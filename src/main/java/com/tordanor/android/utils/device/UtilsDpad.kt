/*
 * Decides whether the device should be treated as a TV box rather than a phone. Two checks from
 * MagicDevicesUtils settle the answer first. Otherwise the telephony phone type is combined with
 * the configured navigation method. The navigation value is also turned into readable text for
 * debug logs.
 */
package com.tordanor.android.utils.device

import android.content.Context
import android.content.res.Configuration
import android.telephony.TelephonyManager

import com.tordanor.android.base_core.MagicDevicesUtils
import com.tordanor.android.base_core.qa.SPlog

/**
 * Maps the navigation constant to its name for logging, and any value outside the five known
 * constants yields a fixed fallback text.
 */
fun getNavigationMethodConfiguration(context: Context): String {
    val configuration = context.resources.configuration
    return when (configuration.navigation) {
        Configuration.NAVIGATION_DPAD -> "Configuration.NAVIGATION_DPAD"
        Configuration.NAVIGATION_NONAV -> "Configuration.NAVIGATION_NONAV"
        Configuration.NAVIGATION_TRACKBALL -> "Configuration.NAVIGATION_TRACKBALL"
        Configuration.NAVIGATION_UNDEFINED -> "Configuration.NAVIGATION_UNDEFINED"
        Configuration.NAVIGATION_WHEEL -> "Configuration.NAVIGATION_WHEEL"
        else -> " configuration.navigation not defined"
    }
}

private fun isDPadMethodNavigationConfiguration(context: Context): Boolean {
    val configuration = context.resources.configuration
    SPlog.d("UtilsCore", " configuration.navigation = ${getNavigationMethodConfiguration(context)}")
    if (configuration.navigation == Configuration.NAVIGATION_DPAD) {
        return true
    }
    return false
}

fun isDeviseTVBox(context: Context): Boolean {
    if (MagicDevicesUtils.deviceIsStbNotPhone()) return true
    if (MagicDevicesUtils.deviceIsPhoneNotStb()) return false

    val applicationContext = context.applicationContext
    val tm = applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?

    SPlog.d("StartActivity", " tm.getPhoneType() = ${
        if(tm!=null) {
            when (tm.phoneType) {
                0 -> "PHONE_TYPE_NONE"
                1 -> "PHONE_TYPE_GSM"
                2 -> "PHONE_TYPE_CDMA"
                3 -> "PHONE_TYPE_SIP"
                else -> "UNKNOWN"
            }
        } else " tm==null"
    }")

    // A null TelephonyManager makes every comparison false, so the device is treated as having no
    // phone radio.
    val isPhoneType = tm?.phoneType == TelephonyManager.PHONE_TYPE_GSM ||
            tm?.phoneType == TelephonyManager.PHONE_TYPE_CDMA ||
            tm?.phoneType == TelephonyManager.PHONE_TYPE_SIP
    // True only when navigation is D-pad and the phone type is none of GSM, CDMA or SIP, for
    // example a D-pad device that reports PHONE_TYPE_NONE.
    if (isDPadMethodNavigationConfiguration(context.applicationContext) && !isPhoneType) {
        return true
    }
    return false
}
