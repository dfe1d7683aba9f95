package com.tordanor.android.base_ui.stb.custom_views

/**
 * Shows and hides a blinking fingerprint message in step with its timing.
 */
interface FingerPrintBlinkingListener {
    fun onShow()
    fun onHide()
}
