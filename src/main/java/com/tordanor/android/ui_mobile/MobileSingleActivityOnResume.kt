/*
 * Shows a notification as a toast, using the activity's layout inflater and application context.
 */
package com.tordanor.android.ui_mobile

import com.tordanor.android.base_core.domain.Notification

internal fun MobileSingleActivity.showNotificationOnResume(notification: Notification) {
    showNotificationToast(notification, this.layoutInflater, applicationContext)
}
