package com.tordanor.android.base_ui.stb

/**
 * Told the channel number typed on the remote once the quick channel selection timer runs out.
 */
interface QCSEventListener {
    fun onFinishTimer(channelNumber: String)
}
