/*
 * Overlay for typing a channel number with the remote's digit keys. The caller shows the layout
 * and forwards key events to onKeyEvent, which collects up to four digits. Each accepted digit
 * restarts a 2 s timer, and when that timer runs out the listener receives the collected string
 * through onFinishTimer. If the number matched nothing, failedActionForFoundChannelForQCS shows a
 * warning and starts a second 2 s timer, which then clears and hides the layout. stopTimer submits
 * at once instead of waiting.
 */
package com.tordanor.android.base_ui.stb

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.utils.getColorIdFromAttr

class AtbQCSSystem : FrameLayout {
    /**
     * Used as the format argument of the go_to_channel subtitle. Set it before showing or clearing
     * the layout, or the subtitle shows 0.
     */
    private var categorySize: Int = 0
    private var eventListener: QCSEventListener? = null
    private var quickChannelSelectionContainer: ConstraintLayout? = null
    private var channelNumberTextView: AppCompatTextView? = null
    private var channelNumberSubtitle: AppCompatTextView? = null
    private var progressBar: ProgressBar? = null

    /**
     * Read from the QCSLayout_isWithProgress attribute, but only by the constructors that take
     * attrs. The Context-only constructor leaves it false.
     */
    private var isWithProgress = false
    /**
     * Digits typed so far, from empty to four characters. Only
     * clearAndHideQuickChannelSelectionLayout empties it completely.
     */
    private var quickChannelNumber: String = ""
    /**
     * The pending submit timer. resetTimer replaces it on every accepted digit.
     */
    private var timer: CountDownTimer? = null
    /**
     * The same 2000 ms is used for the pause before submitting and for how long the error stays
     * visible. The 100 ms tick has no effect, since onTick is empty in both timers.
     */
    private val delayForInputNum: Long = 2000L
    private val tickStepForChannelInput: Long = 100L

    constructor(context: Context) : super(context) {
        val root =
            LayoutInflater.from(context).inflate(R.layout.atb_qcs_system_layout, this, true)
        initViews(root)
        // In Kotlin, the errorTimer declaration further down, with its null initializer, runs
        // before this constructor body, so this assignment is not overwritten.
        errorTimer = errorChannelSelectionTimer(delayForInputNum, tickStepForChannelInput)
    }

     constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
         val root =
             LayoutInflater.from(context).inflate(R.layout.atb_qcs_system_layout, this, true)
         initViews(root)
         errorTimer = errorChannelSelectionTimer(delayForInputNum, tickStepForChannelInput)
        initRes(context, attrs)
    }

     constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
         val root =
             LayoutInflater.from(context).inflate(R.layout.atb_qcs_system_layout, this, true)
         initViews(root)
         errorTimer = errorChannelSelectionTimer(delayForInputNum, tickStepForChannelInput)
        initRes(context, attrs)
    }

    private fun initRes(context: Context?, attrs: AttributeSet?) {
        val arr =
            context?.obtainStyledAttributes(attrs, R.styleable.QCSLayout)
        // Falls back to false when the context is null or the attribute is not set.
        isWithProgress = arr?.getBoolean(R.styleable.QCSLayout_isWithProgress, false) ?: false
        arr?.recycle()
    }

    fun setEventListener(eventListener: QCSEventListener?) {
        this.eventListener = eventListener
    }

    fun setCategorySize(size: Int) {
        categorySize = size
    }

    private fun initViews(v: View) {
        quickChannelSelectionContainer =
            v.findViewById(R.id.tv_quick_channel_selection_container)
        channelNumberTextView = quickChannelSelectionContainer?.findViewById(R.id.channel_number_text_view)
        channelNumberSubtitle =
            quickChannelSelectionContainer?.findViewById(R.id.quick_channel_selection_subtitle_text_view)
        progressBar = quickChannelSelectionContainer?.findViewById(R.id.quick_channel_selection_progress_bar)
    }

    private fun quickChannelSelectionTimer(millisInFuture: Long, countDownInterval: Long): CountDownTimer {
        return object : CountDownTimer(millisInFuture, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {}
            /**
             * Runs after 2 s with no new digit. Backspace neither cancels nor restarts this timer,
             * so the string delivered can be shorter than what was typed, or empty.
             */
            override fun onFinish() {
                if (isWithProgress)
                    // The progress bar stays visible until the caller calls
                    // setUpProgressState(false).
                    setUpProgressState(true)
                eventListener?.onFinishTimer(quickChannelNumber)
            }
        }
    }
    private var errorTimer: CountDownTimer? = null

    private fun errorChannelSelectionTimer(millisInFuture: Long, countDownInterval: Long): CountDownTimer {
        return object : CountDownTimer(millisInFuture, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                clearAndHideQuickChannelSelectionLayout()
            }
        }
    }

    /**
     * Call this after a submitted number matched nothing. The number turns the warning colour and
     * the error timer runs; 2 s later the layout is reset and hidden. The !! throws if the theme
     * does not resolve the colour attribute.
     */
    fun failedActionForFoundChannelForQCS() {
        channelNumberSubtitle?.setText(R.string.no_channels_found)
        channelNumberTextView?.setTextColor(
            ContextCompat.getColor(
                context, (
                        getColorIdFromAttr(
                            context
                            , R.attr.tv_theme_warning_text_color
                        )!!
                        )
            )
        )
        errorTimer?.start()
    }

    /**
     * Empties both the shown text and the stored digits, hides the view, and restores the subtitle
     * and the normal text colour, so the next show starts from a neutral state.
     */
    fun clearAndHideQuickChannelSelectionLayout() {
        channelNumberTextView?.text = ""
        quickChannelNumber = ""
        visibility = View.GONE
        channelNumberSubtitle?.text = resources.getString(R.string.go_to_channel, categorySize)
        channelNumberTextView?.setTextColor(
            ContextCompat.getColor(
                context,
                (getColorIdFromAttr(context, R.attr.tv_theme_main_text_color)!!)
            )
        )
    }

    fun setUpProgressState(isProccesing: Boolean) {
        if (isProccesing)
            progressBar?.visibility = View.VISIBLE
        else
            progressBar?.visibility = View.GONE
    }

    /**
     * Only the displayed text is blanked here. quickChannelNumber keeps any digits it already
     * holds, so typing continues from them.
     */
    fun showQuickChannelSelectionLayout() {
        channelNumberTextView?.text = ""
        visibility = View.VISIBLE

        channelNumberSubtitle?.text = resources.getString(R.string.go_to_channel, categorySize)
        channelNumberTextView?.setTextColor(
            ContextCompat.getColor(
                context,
                (getColorIdFromAttr(context, R.attr.tv_theme_main_text_color)!!)
            )
        )
    }

    /**
     * Keys 0–9 append a digit, DEL removes the last one, and every other key is ignored. The
     * event's action is not checked, so pass one event per key press.
     */
    fun onKeyEvent(event: KeyEvent) {
        when (event.keyCode) {
            KeyEvent.KEYCODE_0 -> quickNumActionPlus(0)
            KeyEvent.KEYCODE_1 -> quickNumActionPlus(1)
            KeyEvent.KEYCODE_2 -> quickNumActionPlus(2)
            KeyEvent.KEYCODE_3 -> quickNumActionPlus(3)
            KeyEvent.KEYCODE_4 -> quickNumActionPlus(4)
            KeyEvent.KEYCODE_5 -> quickNumActionPlus(5)
            KeyEvent.KEYCODE_6 -> quickNumActionPlus(6)
            KeyEvent.KEYCODE_7 -> quickNumActionPlus(7)
            KeyEvent.KEYCODE_8 -> quickNumActionPlus(8)
            KeyEvent.KEYCODE_9 -> quickNumActionPlus(9)
            KeyEvent.KEYCODE_DEL -> quickNumActionBack()
        }
    }

    // Accepts at most four digits; further input is ignored.
    private fun quickNumActionPlus(num: Int) {
        // Example: "12" plus 3 becomes "123" and the deadline moves to 2 s from now. At "1234", a
        // fifth digit is dropped and the timer is not restarted.
        when (quickChannelNumber.length) {
            0 -> {
                quickChannelNumber += num
                resetTimer()
            }
            1 -> {
                quickChannelNumber += num
                resetTimer()
            }
            2 -> {
                quickChannelNumber += num
                resetTimer()
            }
            3 -> {
                quickChannelNumber += num
                resetTimer()
            }
            else -> {
            }
        }
        channelNumberTextView?.text = quickChannelNumber
    }

    private fun resetTimer() {
        // The old timer is cancelled first so only one submission is ever pending, and that one
        // counts from the latest digit.
        timer?.cancel()
        timer = quickChannelSelectionTimer(delayForInputNum, tickStepForChannelInput)
        timer?.start()
    }

    private fun quickNumActionBack() {
        // Drops the last digit. An empty string stays empty.
        when (quickChannelNumber.length) {
            1 -> {
                quickChannelNumber = ""
            }
            2 -> {
                quickChannelNumber = quickChannelNumber.substring(0, 1)
            }
            3 -> {
                quickChannelNumber = quickChannelNumber.substring(0, 2)
            }
            4 -> {
                quickChannelNumber = quickChannelNumber.substring(0, 3)
            }
        }
        channelNumberTextView?.text = quickChannelNumber
    }

    /**
     * Submits immediately, skipping the remaining wait. The listener gets the current string even
     * when it is empty.
     */
    fun stopTimer() {
        timer?.cancel()
        eventListener?.onFinishTimer(quickChannelNumber)
    }
}
