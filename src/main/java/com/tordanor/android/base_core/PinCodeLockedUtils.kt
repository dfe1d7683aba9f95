/*
 * Process-wide mutable state for unlocked pin-protected channels: one pid allowed at a time and a
 * last-allowed timestamp, both set from outside.
 */
package com.tordanor.android.base_core

object PinCodeLockedUtils {
    private var lockedEnableForPid: Int? = null
    private var lastTimeLockedPinAllow: Long? = 0
    /**
     * 1_000 * 60 * 30 = 1_800_000 milliseconds, i.e. thirty minutes.
     */
    private val maxAcceptableIntervalForLockedPin = 1_000 * 60 * 30

    fun setLastLockedTime(value: Long?) {
        lastTimeLockedPinAllow = value
    }

    fun isLockedChannelEnable(id: Int): Boolean {
        // While no pid is set, every id gives false.
        if (lockedEnableForPid != null) {
            if (id == lockedEnableForPid) {
                return true
            }
        }
        return false
    }

    fun setLockedEnableForPid(value: Int?) {
        lockedEnableForPid = value
    }

}
