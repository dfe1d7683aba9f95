package com.tordanor.android.apps

import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable

/**
 * One launchable application on the apps screen.
 */
class AppItemData {
    var applicationInfo: ApplicationInfo? = null
    var appName: String? = null
    var icon: Drawable? = null
}
