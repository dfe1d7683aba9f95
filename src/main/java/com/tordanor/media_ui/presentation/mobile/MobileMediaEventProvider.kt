/*
 * Adds screen-size and volume toggles to the media events for mobile players.
 */
package com.tordanor.media_ui.presentation.mobile

import com.tordanor.media_ui.presentation.MediaEventProvider

interface MobileMediaEventProvider : MediaEventProvider {
    fun onFullScreen()
    fun onSmallScreen()
    fun onVolumeEnable()
    fun onVolumeDisable()
}
