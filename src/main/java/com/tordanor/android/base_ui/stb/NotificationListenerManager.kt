package com.tordanor.android.base_ui.stb

import com.tordanor.android.base_core.domain.finger_print.FingerPrintListener

/**
 * Lets a TV screen (the player) receive the fingerprint messages the activity gets.
 */
interface NotificationListenerManager {
    fun setFingerPrintListener(fingerPrintListener: FingerPrintListener?)
}
