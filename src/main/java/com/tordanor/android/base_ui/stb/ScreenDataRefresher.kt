/*
 * Declares two no-argument hooks for refreshing a screen's data.
 */
package com.tordanor.android.base_ui.stb

interface ScreenDataRefresher {
    fun refreshDataScreen()

    fun onRefreshScreenData()
}
