package com.tordanor.android.base_ui.media

import com.tordanor.android.base_core.domain.media.MediaDataCondition
import com.tordanor.android.base_core.domain.media.MediaDataHolder

/**
 * The media holder of live TV: besides the playing position it gives the live edge and refreshes
 * the programme shown.
 */
abstract class TVMediaServant : MediaDataHolder {
    abstract fun getLiveMediaCondition(): MediaDataCondition?
    abstract fun updateInfoIfNeeded()
}
