/*
 * A countdown that ignores ticks and, once the full amount elapses, asks the player fragment to
 * move by channel number.
 */
package com.tordanor.android.tv_ui.presentation.stb.tv_player

import android.os.CountDownTimer

class QuickChannelSelectionTimer(
    amount: Long,
    interval: Long,
    private val fragment: StbTvPlayerFragment
) : CountDownTimer(amount, interval) {
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        fragment.moveToByChannelNumber()
    }
}
