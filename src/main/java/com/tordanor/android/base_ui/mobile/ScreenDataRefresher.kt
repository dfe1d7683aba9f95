package com.tordanor.android.base_ui.mobile

/**
 * A phone screen that reloads its data when the activity asks (after a theme, profile or language change).
 */
interface ScreenDataRefresher {
    fun refreshDataScreen()
}
