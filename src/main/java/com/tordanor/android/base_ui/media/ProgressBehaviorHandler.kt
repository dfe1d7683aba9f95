/*
 * Moves a player's seek bar in response to D-pad keys and to rewind and fastForward calls. It
 * works with one of two SeekBars: a live-rewind bar, or a simple bar for live and on-demand
 * playback. Each step moves 10,000 units, and repeated steps in one direction add a growing extra.
 * Every step reschedules a one-second runnable that ends the seek, hides the direction indicators
 * and reports the final progress to the listener. changeProgressValue pushes playback position
 * from a MediaDataHolder into the bar, but leaves progress alone while the bar's activated flag
 * marks a seek in progress. In live-rewind mode, a time label follows the thumb.
 */
package com.tordanor.android.base_ui.media

import android.view.KeyEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.media.MediaDataHolder
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.common.shimmer.ShimmerFrameLayout

class ProgressBehaviorHandler(
        private val liveRewindSeekingProgressBar: SeekBar,
        private val simpleSeekingProgressBar: SeekBar,
        private val forwardIndicator: View? = null,
        private val backwardIndicator: View? = null,
        private val liveShimmer: ShimmerFrameLayout,
        private val simpleShimmer: ShimmerFrameLayout,
        private val onSeekBarChangeListener: OnSeekBarChangeListener,
        private val changePlayPauseState: () -> Unit,
        private val hintSeekBar: TextView
) {

    /**
     * Extra offset added to each step's target: counter × 2,000, negated when stepping backward.
     */
    private var riseSeekingSpeed: Int = 0
    /**
     * Counts consecutive same-direction steps and is capped at 60, so from the 61st step on the
     * extra stays at 120,000.
     */
    private var counterForSpeedRiseCalculate: Int = 0
    private var lastStepForward: Boolean = true

    /**
     * Base time added to bar progress to produce the hint label's time.
     */
    var startTimeValue: Long = 0
    private var seekBarShowingDelay: Long = 1000
    /**
     * The active bar, reassigned by switchMediaControlFeatureMode. All stepping, focus and
     * seeking-state calls act on it.
     */
    var seekBar: SeekBar = simpleSeekingProgressBar

    private val seekBarOnClickListener = View.OnClickListener {
        changePlayPauseState()
    }

    private val onKeyListener = object : View.OnKeyListener {
        override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
            // Holding a D-pad key produces repeated ACTION_DOWN events, which is what drives the
            // acceleration. ACTION_UP on those keys clears it. Any other key returns false, so
            // normal focus navigation still works.
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    changeSeekProgress(seekBar.progress - 10_000)
                    activateBackwardIndicator()
                    return true
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    changeSeekProgress(seekBar.progress + 10_000)
                    activateForwardIndicator()
                    return true
                }
            } else if (event.action == KeyEvent.ACTION_UP) if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                resetWindSpeed()
                return true
            }
            return false
        }
    }

    /**
     * Only the last step's instance fires, one second after that step. Clearing isActivated is
     * what makes isSeeking false again. Outside rewind mode, secondaryProgress is moved to the
     * chosen point before the listener is told the progress.
     */
    private val actionAfterUserSeekingFinish = Runnable {
        resetWindSpeed()
        seekBar.isActivated = false
        deactivateRewindIndicators()
        if (!isRewindMode()) {
            seekBar.secondaryProgress = seekBar.progress
        }
        onSeekBarChangeListener.onProgressChanged(seekBar, seekBar.progress.toLong())
    }

    /**
     * Only the simple bar toggles play/pause on click; both bars step on D-pad keys.
     */
    init {
        simpleSeekingProgressBar.setOnClickListener(seekBarOnClickListener)
        simpleSeekingProgressBar.setOnKeyListener(onKeyListener)
        liveRewindSeekingProgressBar.setOnKeyListener(onKeyListener)
    }

    fun rewind() {
        activateBackwardIndicator()
        changeSeekProgress(seekBar.progress - 10_000)
    }

    fun fastForward() {
        activateForwardIndicator()
        changeSeekProgress(seekBar.progress + 10_000)
    }

    fun requestFocus(): Boolean = seekBar.requestFocus()
    fun isSeekBarFocusable(): Boolean = seekBar.isFocusable
    /**
     * Turns off focus on both bars, not only the active one.
     */
    fun disableFocus() {
        seekBar.isFocusable = false
        liveRewindSeekingProgressBar.isFocusable = false
    }

    fun changeSeekProgress(needProgress: Int) {
        // Cancelling the pending finish runnable restarts the one-second timer, so rapid steps
        // form one seek. For example, from progress 50,000, three quick forward steps land on
        // 60,000, then 72,000 (70,000 + 2,000), then 86,000 (82,000 + 4,000).
        seekBar.removeCallbacks(actionAfterUserSeekingFinish)
        onSeekBarChangeListener.onSeeking()

        val isNeedProgressMore = needProgress > seekBar.progress
        seekBar.isActivated = true

        if (isNeedProgressMore) {
            // lastStepForward records the current direction. Stepping the other way
            // resets speed and counter, so the first reversed step gets no extra. A target equal
            // to the current progress counts as backward.
            if (counterForSpeedRiseCalculate == 0 || lastStepForward) {
                riseSeekingSpeed = counterForSpeedRiseCalculate * 2_000
                if (counterForSpeedRiseCalculate < 60) counterForSpeedRiseCalculate++
                else this.counterForSpeedRiseCalculate = 60
            } else resetWindSpeed()

        } else {
            if (counterForSpeedRiseCalculate == 0 || !lastStepForward) {
                riseSeekingSpeed = counterForSpeedRiseCalculate * -2_000
                if (counterForSpeedRiseCalculate < 60) counterForSpeedRiseCalculate++
                else this.counterForSpeedRiseCalculate = 60
            } else resetWindSpeed()
        }

        // Recorded after the branch, so the next call compares its direction with this one.
        lastStepForward = isNeedProgressMore

        var newSeekValue = needProgress + riseSeekingSpeed

        // In rewind mode the upper limit is secondaryProgress rather than max. Hitting either
        // limit also cancels the acceleration.
        if (isRewindMode()) {
            when {
                newSeekValue > seekBar.secondaryProgress -> {
                    newSeekValue = seekBar.secondaryProgress
                    resetWindSpeed()
                }
                newSeekValue < 0 -> {
                    newSeekValue = 0
                    resetWindSpeed()
                }
            }
            seekBar.progress = newSeekValue
            drawSeekBarHint(startTimeValue + newSeekValue)
        } else {
            when {
                newSeekValue > seekBar.max -> {
                    newSeekValue = seekBar.max
                    resetWindSpeed()
                }
                newSeekValue < 0 -> {
                    newSeekValue = 0
                    resetWindSpeed()
                }
            }
            seekBar.progress = newSeekValue
        }
        // The delay is in milliseconds, so seekBarShowingDelay of 1000 is one second.
        seekBar.postDelayed(actionAfterUserSeekingFinish, seekBarShowingDelay)
    }

    private fun resetWindSpeed() {
        riseSeekingSpeed = 0
        counterForSpeedRiseCalculate = 0
        // The listener hears every reset, including those from key-up, reversal and clamping.
        onSeekBarChangeListener.onResetWind()
    }

    /**
     * Identity check, so rewind mode depends only on which bar instance is currently active.
     */
    private fun isRewindMode(): Boolean = seekBar === liveRewindSeekingProgressBar

    fun switchMediaControlFeatureMode(drawingControlState: MediaControlDrawer.MediaControlFeatureMode) {
        SPlog.d("Player", "switchMediaControlFeatureMode $drawingControlState")
        // LIVE makes both bars unfocusable and clears the activated flag, so isSeeking reads
        // false. LIVE_REWIND and ON_DEMAND make only the newly active bar focusable.
        when (drawingControlState) {
            MediaControlDrawer.MediaControlFeatureMode.LIVE -> {
                liveRewindSeekingProgressBar.visibility = View.INVISIBLE
                liveShimmer.visibility = View.INVISIBLE
                simpleSeekingProgressBar.visibility = View.VISIBLE
                simpleShimmer.visibility = View.VISIBLE
                seekBar = simpleSeekingProgressBar
                hintSeekBar.visibility = View.GONE
                disableFocus()
                seekBar.isSelected = false
                seekBar.isActivated = false
            }
            MediaControlDrawer.MediaControlFeatureMode.LIVE_REWIND -> {
                liveRewindSeekingProgressBar.visibility = View.VISIBLE
                liveShimmer.visibility = View.VISIBLE
                simpleSeekingProgressBar.visibility = View.INVISIBLE
                simpleShimmer.visibility = View.INVISIBLE
                seekBar = liveRewindSeekingProgressBar
                hintSeekBar.visibility = View.VISIBLE
                seekBar.isFocusable = true
            }
            MediaControlDrawer.MediaControlFeatureMode.ON_DEMAND -> {
                liveRewindSeekingProgressBar.visibility = View.INVISIBLE
                liveShimmer.visibility = View.INVISIBLE
                simpleSeekingProgressBar.visibility = View.VISIBLE
                simpleShimmer.visibility = View.VISIBLE
                seekBar = simpleSeekingProgressBar
                hintSeekBar.visibility = View.GONE
                seekBar.isFocusable = true
            }
        }
    }

    private fun deactivateRewindIndicators() {
        backwardIndicator?.visibility = View.INVISIBLE
        forwardIndicator?.visibility = View.INVISIBLE
    }

    private fun activateForwardIndicator() {
        backwardIndicator?.visibility = View.INVISIBLE
        forwardIndicator?.visibility = View.VISIBLE
    }

    private fun activateBackwardIndicator() {
        backwardIndicator?.visibility = View.VISIBLE
        forwardIndicator?.visibility = View.INVISIBLE
    }

    /**
     * Switches mode on every call, before the null check, so visibility updates even when there is
     * no media condition.
     */
    fun changeProgressValue(mediaControlFeatureMode: MediaControlDrawer.MediaControlFeatureMode, mediaDataHolder: MediaDataHolder?) {
        switchMediaControlFeatureMode(mediaControlFeatureMode)

        val mediaDataCondition = mediaDataHolder?.getCurrentMediaCondition() ?: return

        when (mediaControlFeatureMode) {
            MediaControlDrawer.MediaControlFeatureMode.LIVE_REWIND -> {
                seekBar.isFocusable = true
                seekBar.isSelected = true
                // Live data is read only when the holder is a TVMediaServant. Otherwise
                // conditionLive is null and secondaryProgress falls to 0.
                val conditionLive = (mediaDataHolder as? TVMediaServant)?.getLiveMediaCondition()

                seekBar.max = mediaDataCondition.duration.toInt()

                // If the live position and duration are both 0, secondaryProgress is set to max,
                // so the whole bar is reachable. For example, a duration of 3,600,000 gives a
                // secondaryProgress of 3,600,000.
                val isZeroSecondaryProgress = (conditionLive?.currentPosition == 0L) && (conditionLive?.duration == 0L)
                if (isZeroSecondaryProgress) seekBar.secondaryProgress = seekBar.max
                else seekBar.secondaryProgress = conditionLive?.currentPosition?.toInt() ?: 0

                // During a seek, the user's chosen position is kept instead of being overwritten
                // by playback.
                if (!isSeeking()) {
                    seekBar.progress = mediaDataCondition.currentPosition.toInt()
                    drawSeekBarHint(startTimeValue + seekBar.progress)
                }
            }
            // LIVE has no seeking check, so progress always follows the playback position.
            MediaControlDrawer.MediaControlFeatureMode.LIVE -> {
                seekBar.max = mediaDataCondition.duration.toInt()
                seekBar.secondaryProgress = mediaDataCondition.currentPosition.toInt()
                seekBar.progress = seekBar.secondaryProgress
            }
            MediaControlDrawer.MediaControlFeatureMode.ON_DEMAND -> {
                seekBar.isFocusable = true
                seekBar.max = mediaDataCondition.duration.toInt()
                seekBar.secondaryProgress = mediaDataCondition.currentPosition.toInt()
                if (!isSeeking()) {
                    seekBar.progress = seekBar.secondaryProgress
                }
            }
        }
    }

    /**
     * The activated flag doubles as seeking state: changeSeekProgress sets it, and the finish
     * runnable or a switch to LIVE clears it.
     */
    fun isSeeking() = seekBar.isActivated

    private fun drawSeekBarHint(time: Long) {
        val text = DateFormatUtils.formVideoTimeStringWithoutOffsetHandling(hintSeekBar.context, time)
        hintSeekBar.text = text
        // Measuring with unspecified specs gives the label's width before layout runs.
        hintSeekBar.measure(0, 0)
        val targetX = if (liveShimmer.visibility == View.VISIBLE) liveShimmer.x else simpleShimmer.x
        // Centres the label over the thumb. For example, a shimmer x of 100, a label width of 80
        // and a thumb centre of 200 give 100 − 40 + 200 + 9 = 269.
        hintSeekBar.x = targetX - (hintSeekBar.measuredWidth.toFloat() / 2) + seekBar.thumb.bounds.centerX() + 9//correction value
        hintSeekBar.visibility = View.VISIBLE
    }

    /**
     * Receives seek lifecycle events: onSeeking on each step, onResetWind on each acceleration
     * reset, and onProgressChanged once the seek settles.
     */
    interface OnSeekBarChangeListener {
        fun onProgressChanged(progressBar: SeekBar, progress: Long)
        fun onSeeking()
        fun onResetWind()
    }
}
