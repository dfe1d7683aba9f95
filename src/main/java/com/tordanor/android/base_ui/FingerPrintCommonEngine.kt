/*
 * Drives a repeating show/hide cycle for the fingerprint listeners. Each CountDownTimer phase ends
 * by calling doBlinking, which flips the shared isViewNeedShowByTimingState flag, notifies both
 * listeners and starts the next phase. A pauseSec of 0 limits each fingerPrintId to one display,
 * tracked in a map. For example, displaySec 5 and pauseSec 10 show for 5000 ms, hide for 10000 ms,
 * and repeat.
 */
package com.tordanor.android.base_ui

import android.os.CountDownTimer
import com.tordanor.android.base_core.domain.finger_print.Timing
import com.tordanor.android.base_ui.stb.custom_views.FingerPrintBlinkingListener
import dagger.Reusable
import java.util.concurrent.TimeUnit

@Reusable
class FingerPrintCommonEngine {

    var cfpBlinkingListener: FingerPrintBlinkingListener? = null
    var afpBlinkingListener: FingerPrintBlinkingListener? = null
    var fingerPrintId: String? = null

    private var timer: CountDownTimer? = null
    /**
     * True during a display phase, false during a pause, and null when no timing is set.
     */
    private var isViewNeedShowByTimingState: Boolean? = null
    private var timing: Timing? = null
    /**
     * Only key presence is read. An id is added after its single display when pauseSec is 0, and
     * from then on it stays hidden.
     */
    private val oneTimeVisibleFingersLeastTimeMap: MutableMap<String, Long> = mutableMapOf()

    private val tickStepForChannelInput = 100L

    fun setupFPBlinking(fpTiming: Timing?, listener: FingerPrintBlinkingListener) {
        if (fpTiming != null) {
            // Same blinking settings: only sync the listener with the current state
            if (timing?.blinking?.displaySec == fpTiming.blinking?.displaySec && timing?.blinking?.pauseSec == fpTiming.blinking?.pauseSec) {
                // Only the passed listener is synced here. It is shown when a display phase is
                // running and the id has not used up its single display.
                if (isViewNeedShowByTimingState == true && isCanBeVisible()) listener.onShow() else listener.onHide()
                return
            }

            timing = fpTiming
            isViewNeedShowByTimingState = false

            // A nonzero pause lets an id that already used its single display blink again.
            if (oneTimeVisibleFingersLeastTimeMap.containsKey(fingerPrintId) && timing?.blinking?.pauseSec != 0) {
                oneTimeVisibleFingersLeastTimeMap.remove(fingerPrintId)
            }
            // The flag was just set to false, so this starts a display phase.
            doBlinking()
        } else {
            timer?.cancel()
            timing = null
            isViewNeedShowByTimingState = null

            cfpBlinkingListener?.onHide()
            afpBlinkingListener?.onHide()
        }
    }

    internal fun doBlinking() {
        timer?.cancel()

        val displayFPSecAddStep = TimeUnit.SECONDS.toMillis(timing?.blinking?.displaySec?.toLong() ?: 0.toLong())
        val pauseFPSecMinusStep = TimeUnit.SECONDS.toMillis(timing?.blinking?.pauseSec?.toLong() ?: 0.toLong())

        // When the pause is 0 and this id was already shown, the cycle ends hidden and no new
        // timer is started.
        if (pauseFPSecMinusStep == 0L && oneTimeVisibleFingersLeastTimeMap.containsKey(fingerPrintId)) {
            timer?.cancel()
            isViewNeedShowByTimingState = false

            cfpBlinkingListener?.onHide()
            afpBlinkingListener?.onHide()
        } else if (isViewNeedShowByTimingState == true) {
            if (pauseFPSecMinusStep == 0L) {
                // Marks this id as shown once. The zero-length pause timer then reaches the first
                // branch and stops the cycle.
                fingerPrintId?.let { oneTimeVisibleFingersLeastTimeMap[it] = 0L }
            }
            isViewNeedShowByTimingState = false
            timer = quickChannelSelectionTimer(pauseFPSecMinusStep, tickStepForChannelInput)

            timer?.start()

            cfpBlinkingListener?.onHide()
            afpBlinkingListener?.onHide()
        } else {
            isViewNeedShowByTimingState = true
            timer = quickChannelSelectionTimer(displayFPSecAddStep, tickStepForChannelInput)

            cfpBlinkingListener?.onShow()
            afpBlinkingListener?.onShow()

            timer?.start()
        }
    }

    private fun quickChannelSelectionTimer(
        millisInFuture: Long,
        countDownInterval: Long
    ): CountDownTimer {
        return object : CountDownTimer(millisInFuture, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                doBlinking()
            }
        }
    }

    fun isCanBeVisible(): Boolean {
        val pauseFPSecMinusStep = TimeUnit.SECONDS.toMillis(timing?.blinking?.pauseSec?.toLong() ?: 0.toLong())
        return pauseFPSecMinusStep != 0L || pauseFPSecMinusStep == 0L && !oneTimeVisibleFingersLeastTimeMap.containsKey(fingerPrintId)
    }
}
