/*
 * Supplies device identifiers: the build serial, the Android ID, an MD5 digest over hardware
 * descriptions, and a random UUID. getHardwareInfo builds the text that
 * getSerialNumberBasedOnHardware hashes. A change in any listed Build field, the Android ID or the
 * MAC address therefore changes that serial.
 */
package com.tordanor.android.utils.device

import android.content.Context
import android.os.Build
import android.provider.Settings

import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.utils.encrypt.encryptMD5

import java.util.Arrays
import java.util.UUID

fun getSerialNumberForSPA210(): String {
    return Build.SERIAL
}

fun getAndroidId(context: Context): String {
    val androidID = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    // A null or blank ID is logged and reported as a non-fatal throwable, but the value is still
    // returned.
    if (androidID.isNullOrBlank()) {
        QAUtils.CrashLoggerUtils.log("-->  AndroidId is _$androidID!!!")
        QAUtils.CrashLoggerUtils.sendNonFatalThrowable(QAUtils.TordanorNULLAndroidIdThrowable(" AndroidId is _$androidID!!!"))
    }
    return androidID
}

fun getHardwareInfo(androidID: String, eth0MacAddress: String?): String {
    // Each field goes on its own labelled line and null fields become empty text, so the output is
    // still produced on devices that lack some values.
    return "\n" + " Build.BOARD " + (Build.BOARD ?: "") +
            "\n" + " Build.BRAND " + (Build.BRAND ?: "") +
            "\n" + " Build.DEVICE " + (Build.DEVICE ?: "") +
            "\n" + " Build.DISPLAY " + (Build.DISPLAY ?: "") +
            "\n" + " Build.HARDWARE " + (Build.HARDWARE ?: "") +
            "\n" + " Build.MANUFACTURER " + (Build.MANUFACTURER ?: "") +
            "\n" + " Build.MODEL " + (Build.MODEL ?: "") +
            "\n" + " Build.PRODUCT " + (Build.PRODUCT ?: "") +
            "\n" + " Build.SERIAL " + (Build.SERIAL ?: "") +
            "\n" + " Build.TYPE " + (Build.TYPE ?: "") +
            "\n" + " Build.USER " + (Build.USER ?: "") +
            "\n" + " androidID " + androidID +
            "\n" + " eth0MacAddress " + (eth0MacAddress ?: "") +
            "\n" + " Build.SUPPORTED_ABIS" + (if (Build.SUPPORTED_ABIS != null) Arrays.toString(Build.SUPPORTED_ABIS) else "")
}

fun getSerialNumberBasedOnHardware(androidId: String, eth0MacAddress: String?): String =
        encryptMD5(getHardwareInfo(androidId, eth0MacAddress))


/**
 * Returns a random version-4 UUID of 36 characters with hyphens, different on every call.
 */
fun generateRandomSerialNumber(): String = UUID.randomUUID().toString()
