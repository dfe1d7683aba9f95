/*
 * Counts down a block period in whole seconds and shows the remaining time in a TextView, then
 * notifies a listener once it has run out. startTimer records the start second and schedules a
 * task that, on the Timer thread, posts an empty message every 500 ms to the handler h. The
 * handler runs on the Looper of the thread that built this object, so the TextView is updated
 * there. Each tick recomputes elapsed time, formats it with the largest non-zero unit, and stops
 * the timer and calls onFinished once elapsed exceeds the period.
 */
package com.tordanor.android.base_ui.common

import android.os.Handler
import android.os.Message
import android.widget.TextView

import com.tordanor.android.base_core.qa.SPlog

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

class SpamTimeRefresher(private val text: TextView,
                        private val blockSpamMessageWithSeconds: String,
                        private val blockSpamMessageWithMinutes: String,
                        private val blockSpamMessageWithHours: String,
                        private val blockSpamMessageWithoutTime: String,
                        private val onBlockSpamTimeFinished: OnBlockSpamTimeFinished) {
    private val REFRESH_INTERVAL = 500L
    private val DEFAULT_TIME = 600000L

    private var startTime: Long = 0
    private var timer: Timer? = null

    private var blockSpamTimeSeconds = 0L

    /**
     * Completion needs elapsed to be strictly greater than the period. With 60 s it fires at
     * elapsed 61, where the remaining time is -1, so the last text shown is
     * blockSpamMessageWithoutTime.
     */
    val h = Handler { _: Message ->
        val spentTime = System.currentTimeMillis() / 1000 - startTime
        text.text = formMessage(spentTime)

        if (spentTime > blockSpamTimeSeconds) {
            stopTimer()
            onBlockSpamTimeFinished.onFinished()
        }
        // Returning false lets the Handler go on to its own handleMessage.
        false
    }

    fun startTimer(blockSpamTimeSeconds: Long?) {
        timer = Timer()
        if (blockSpamTimeSeconds != null) {
            this.blockSpamTimeSeconds = blockSpamTimeSeconds
        } else {
            // Fallback when none is given, converted from milliseconds to seconds like the argument.
            this.blockSpamTimeSeconds = TimeUnit.MILLISECONDS.toSeconds(DEFAULT_TIME)
        }
        // Whole seconds since the epoch, so elapsed is a difference of truncated seconds.
        startTime = System.currentTimeMillis() / 1000
        // The first refresh runs at once, and later ones every 500 ms, so the shown second changes
        // within half a second.
        timer?.schedule(RefreshTimeTask(), 0, REFRESH_INTERVAL)
    }

    fun stopTimer() {
        // A cancelled Timer cannot schedule again, which is why startTimer builds a new one.
        timer?.cancel()
        timer?.purge()
    }

    private fun formMessage(spentTimeSeconds: Long): String {
        var str = ""

        // Splits the remaining seconds. For example, 3725 gives 1 h, then 62 - 60 = 2 min, then
        // 3725 - 3600 - 120 = 5 s.
        val timeForShow = blockSpamTimeSeconds - spentTimeSeconds
        val hourCount = TimeUnit.SECONDS.toHours(timeForShow)
        val minutesCount = TimeUnit.SECONDS.toMinutes(timeForShow) - TimeUnit.HOURS.toMinutes(hourCount)
        val secondsCount = timeForShow - TimeUnit.HOURS.toSeconds(hourCount) - TimeUnit.MINUTES.toSeconds(minutesCount)

        SPlog.d(SpamTimeRefresher::class.java.simpleName, " blockSpamTimeSeconds $blockSpamTimeSeconds spentTimeSeconds $spentTimeSeconds timeForShow $timeForShow hourCount $hourCount minutesCount $minutesCount secondsCount $secondsCount ")
        when {
            hourCount > 0 -> {
                str = String.format(blockSpamMessageWithHours, hourCount, minutesCount, secondsCount)
            }
            minutesCount > 0 -> {
                str = String.format(blockSpamMessageWithMinutes, minutesCount, secondsCount)
            }
            // Includes zero, so "0 seconds" is shown. Only a negative remainder reaches the else
            // branch.
            secondsCount >= 0 -> {
                str = String.format(blockSpamMessageWithSeconds, secondsCount)
            }
            else -> {
                str = blockSpamMessageWithoutTime
            }
        }
        return str
    }

    inner class RefreshTimeTask : TimerTask() {
        override fun run() {
            // Runs on the Timer thread and only posts, leaving view work to h.
            h.sendEmptyMessage(0)
        }
    }

    interface OnBlockSpamTimeFinished {
        fun onFinished()
    }
}
