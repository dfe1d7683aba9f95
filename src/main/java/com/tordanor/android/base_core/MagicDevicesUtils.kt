/*
 * Device and app checks that compare android.os.Build fields, or an application id, against fixed
 * strings. Each function is stateless and reads nothing but Build and its argument, so the
 * functions can be called in any order. Every comparison is exact and case-sensitive, so a field
 * that differs only in letter case does not match.
 */
package com.tordanor.android.base_core

import android.os.Build

object MagicDevicesUtils {

    const val version = 3

    val isThemeSelectionEnable = true

    /**
     * True when either the brand or the manufacturer matches; one of the two is enough.
     */
    fun isAmazon(): Boolean {
        return (Build.BRAND == "Amazon" || Build.MANUFACTURER == "Amazon")
    }

    private fun isAmlogic(): Boolean {
        return Build.HARDWARE == "amlogic"
    }

    /**
     * Follows isAmazon exactly, so any device that counts as Amazon also reports a custom
     * keyboard.
     */
    fun isCustomKeyboard(): Boolean {
        return isAmazon()
    }

    /**
     * Only the one listed id gets "Player_Option_V2"; every other id, unknown ones included, falls
     * back to "Player_Option".
     */
    fun getSharedPrefNameForPlayerOption(appId: String): String {
        return when (appId) {
            "com.artmotionlauncher.android" -> "Player_Option_V2"
            else -> "Player_Option"
        }
    }

    fun isLibraryWhiteList(applicationId: String): Boolean {
        return applicationId == "com.htvpinoy.android"
    }

    /**
     * All three of DEVICE, MODEL and PRODUCT must equal "p212"; two matching fields are not
     * enough.
     */
    fun isTordanorSPA210(): Boolean {
        return (Build.DEVICE == "p212"
                && Build.MODEL == "p212"
                && Build.PRODUCT == "p212")
    }

    /**
     * Needs both manufacturer and brand to be "samsung" and the model to be one of the listed
     * codes; a listed model from any other brand gives false.
     */
    fun deviceIsPhoneNotStb(): Boolean {
        return Build.MANUFACTURER == "samsung"
                && Build.BRAND == "samsung"
                && (Build.MODEL == "SM-G973F"
                || Build.MODEL == "SM-G973U"
                || Build.MODEL == "SM-G973W"
                || Build.MODEL == "SM-G973U1"
                || Build.MODEL == "SM-G9730"
                || Build.MODEL == "SM-G973N"
                || Build.MODEL == "SM-G973X"
                || Build.MODEL == "SCV41"
                || Build.MODEL == "SM-G960F"
                || Build.MODEL == "SM-G960"
                || Build.MODEL == "SM-G960F"
                || Build.MODEL == "SM-G960U"
                || Build.MODEL == "SM-G960W"
                || Build.MODEL == "SM-G9600"
                || Build.MODEL == "SM-G960U1"
                || Build.MODEL == "SM-G960N"
                || Build.MODEL == "SCV38"
                || Build.MODEL == "SM-G960X"
                || Build.MODEL == "SC-02K")
    }

    /**
     * Three fixed device profiles, each needing all six Build fields to match at once; one
     * differing field sends that profile to the next branch and finally to false.
     */
    fun deviceIsStbNotPhone(): Boolean {
        if (Build.MANUFACTURER == "Allwinner"
            && Build.BOARD == "exdroid"
            && Build.DEVICE == "petrel-p1"
            && Build.MODEL == "Redbox Mini 6 velcom"
            && Build.BRAND == "Allwinner"
            && Build.HARDWARE == "sun50iw6p1"
        ) {
            return true
        } else if (Build.MANUFACTURER == "dolphin"
            && Build.BOARD == "exdroid"
            && Build.DEVICE == "dolphin_fvd_p1"
            && Build.MODEL == "S905W"
            && Build.BRAND == "TVBOX"
            && Build.HARDWARE == "sun8iw7p1"
        ) {
            return true
        } else if (Build.MANUFACTURER == "Droidlogic"
            && Build.BOARD == "stvs9"
            && Build.DEVICE == "stvs9"
            && Build.MODEL == "stvs9"
            && Build.BRAND == "Droidlogic"
            && Build.HARDWARE == "amlogic"
        ) {
            return true
        }
        return false

    }
}
