/*
 * Records diagnostic breadcrumbs and device details in Firebase Crashlytics for later crash
 * reports. Every public method goes through the nested CrashLoggerUtils, which fetches the
 * Crashlytics instance on each call. Its log adds a breadcrumb line, while setStringForKey stores
 * a custom key named after a CrashlyticsCustomKeys constant, so writing the same key again
 * replaces its earlier value. Methods such as onNewScreen do both, which leaves the latest value
 * in the key and the sequence of values in the log.
 */
package com.tordanor.android.base_core.qa

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tordanor.android.utils.encrypt.encryptMD5

object QAUtils {

    class TordanorNULLAndroidIdThrowable(message: String) : Throwable(message)

    fun onUrlWasChanged(url: String) {
        CrashLoggerUtils.log(" \nnew url-> $url")
    }

    /**
     * Returns the encryptMD5 result for the input, dropping its first four characters when the
     * input is longer than five characters. For example, "abcdef" gives the trimmed hash, "abcde"
     * gives the whole hash, and null gives the literal text "null".
     */
    fun shuffleQaString(string: String?): String {
        string?.let {
            val encrypted = encryptMD5(string)
            return if (string.length > 5) {
                encrypted.drop(4)
            } else {
                encrypted
            }
        }
        return "null"
    }
    fun onNewScreen(screenName: String) {
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.LATEST_SCREEN, screenName)
        CrashLoggerUtils.log(" \nnew screen-> $screenName")
    }

    fun onMaintenanceAction(action: String) {
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.MAINTENANCE, action)
        CrashLoggerUtils.log(" \nMaintenance: $action")
    }

    fun onNewMediaUrl(mediaUrl: String) {
        CrashLoggerUtils.log(" \nnew mediaUrl> $mediaUrl")
    }

    fun onConnectionChange(connectionType: String) {
        CrashLoggerUtils.log(connectionType)
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.LATEST_CONNECTION_TYPE, connectionType)
    }

    /**
     * The five identifier fields and drmEngines are always written. The four optional fields are
     * written only when non-null, so a null leaves any value set earlier for that key unchanged.
     */
    fun addHWDataToKey(
        hardwareInfo: String? = null,
        navigationMethodConfiguration: String? = null,
        isDeviseTVBox: Boolean? = null,
        magicDevicesVersion: String? = null,
        mac: String,
        serial: String,
        macAddressType: String,
        serialNumberType: String,
        versionSerialNumberType: String,
        drmEngines: String
    ) {
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.MAC, mac)
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.MAC_TYPE, macAddressType)
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.HW_SERIAL, serial)
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.SERIAL_TYPE, serialNumberType)
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.VERSION_SERIAL_TYPE, versionSerialNumberType)

        hardwareInfo?.let { CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.HARD_WARE, hardwareInfo) }
        navigationMethodConfiguration?.let { CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.NAVIGATION_METHOD_CONFIGURATION, navigationMethodConfiguration) }
        // Stored as the text "true" or "false".
        isDeviseTVBox?.let { CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.IS_DEVICE_TVBOX, isDeviseTVBox.toString()) }
        magicDevicesVersion?.let { CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.MAGIC_DEVICES_VERSION, magicDevicesVersion) }
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.DRM_ENGINES, drmEngines)
    }

    fun addUserData(userData: String) {
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.USER_DATA, userData)
    }

    private const val PREF_KEY_QA_UTIL_SERVER_URLS = "PREF_KEY_QA_UTIL_SERVER_URLS"

    object CrashLoggerUtils {
        /**
         * Records the throwable as a non-fatal exception, which is the same call that
         * sendNonFatalThrowable makes.
         */
        fun log(throwable: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(throwable)
        }

        fun log(log: String) {
            FirebaseCrashlytics.getInstance().log(log)
        }

        fun sendNonFatalThrowable(throwable: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(throwable)
        }

        fun setStringForKey(key: CrashlyticsCustomKeys, value: String) {
            // The enum constant's name is the key text in reports, so renaming a constant changes
            // the key.
            FirebaseCrashlytics.getInstance().setCustomKey(key.name, value)
        }
    }

    /** Custom keys attached to crash reports. */
    enum class CrashlyticsCustomKeys {
        MAC, MAC_TYPE, HW_SERIAL, SERIAL_TYPE, VERSION_SERIAL_TYPE, HARD_WARE, IS_TOUCH_SCREEN_CONFIGURATION, TOUCH_SCREEN_CONFIGURATION,
        IS_D_PAD_METHOD_NAVIGATION_CONFIGURATION, NAVIGATION_METHOD_CONFIGURATION, IS_DEVICE_TVBOX, MAGIC_DEVICES_VERSION, EXTENDED_VERSION_NAME,
        DEVICE_ISSUES, REDIRECT_SESSION_HISTORY, USER_DATA, LATEST_SCREEN, LATEST_CONNECTION_TYPE, DRM_ENGINES, MAINTENANCE
    }
}
