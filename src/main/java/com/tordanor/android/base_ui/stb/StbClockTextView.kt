/*
 * A vertical, end-aligned clock of two child text views, time above date, which fills in its
 * formats from styled XML attributes. A missing or empty format leaves its field null, and that
 * text then uses the default string from DateFormatUtils. A Ticker runnable rewrites both texts
 * and reposts itself on the view's handler at the next whole wall-clock second, holding the view
 * only weakly. Attaching to a window, or this view turning visible, starts that chain unless
 * switchClock(false) was called last; detaching removes the pending tick.
 */
package com.tordanor.android.base_ui.stb

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.os.SystemClock
import android.text.format.DateFormat
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.utils.getColorFromAttr
import java.lang.ref.WeakReference
import java.util.Date

class StbClockTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayoutCompat(context, attrs, defStyleAttr) {

    /**
     * Stays null until setTimeFormat gets a non-empty pattern; null makes getCurrentTimeString use
     * the DateFormatUtils default.
     */
    private var formatTime: String? = null
    private var formatDate: String? = null

    protected lateinit var timeTextView: TextView
    protected lateinit var dateTextView: TextView
    /**
     * Set only by switchClock; while true, onAttachedToWindow and onVisibilityChanged do not
     * restart the ticker.
     */
    private var switchOf = false

    private val LOG_TAG = "StbClockTextView"

    init {
        orientation = LinearLayoutCompat.VERTICAL
        gravity = Gravity.END

        // Both children must exist before addView and initComponent, which measures them; reading
        // an unset lateinit field would throw.
        createTimetextView()
        createDateTextView()

        addView(timeTextView)
        addView(dateTextView)

        initComponent(context, attrs, defStyleAttr, 0)
    }

    private fun createTimetextView() {
        val configImageParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        configImageParams.setMargins(10, 0, 0, 0)

        val textView = AppCompatTextView(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAppearance(R.style.ClockTimeStyle45_323D47)
            textView.setTextColor(context.getColorFromAttr(R.attr.tv_theme_main_text_color))
        } else {
            textView.setTextAppearance(context, R.style.ClockTimeStyle45_323D47)
            textView.setTextColor(context.getColorFromAttr(R.attr.tv_theme_main_text_color))
        }

        textView.textAlignment = textView.gravity
        textView.gravity = Gravity.END
        textView.isFocusable = false
        textView.layoutParams = configImageParams

        textView.isAllCaps = true;

        timeTextView = textView
    }

    private fun createDateTextView() {
        val configImageParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        configImageParams.setMargins(10, 0, 0, 0)

        val textView = AppCompatTextView(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAppearance(R.style.ClockDateStyle25_323D47)
            textView.setTextColor(context.getColorFromAttr(R.attr.tv_theme_main_text_color))
        } else {
            textView.setTextAppearance(context, R.style.ClockDateStyle25_323D47)
            textView.setTextColor(context.getColorFromAttr(R.attr.tv_theme_main_text_color))
        }
        textView.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
        textView.gravity = Gravity.END
        textView.isFocusable = false
        textView.layoutParams = configImageParams

        dateTextView = textView
    }

    /**
     * The typed array is recycled in finally, so it is released even if reading an attribute or
     * adjusting padding throws.
     */
    private fun initComponent(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defResAttr: Int) {
        val typedArray = context.theme
                .obtainStyledAttributes(attrs, R.styleable.ClockTextView,
                        defStyleAttr, defResAttr)
        try {
            val formatTime = typedArray.getString(R.styleable.ClockTextView_clock_format_time)
            val formatDate = typedArray.getString(R.styleable.ClockTextView_clock_format_date)

            this.setTimeFormat(formatTime)
            this.setDateFormat(formatDate)

            // When the flag is set, each child's content moves up by the gap between the font
            // ascent and the real top of the rendered time glyphs.
            if (typedArray.getBoolean(R.styleable.ClockTextView_switch_off_text_ascent, false)) {
                deductAscentFromTopPadding(formatTime, timeTextView)
                deductAscentFromTopPadding(formatDate, dateTextView)
            }

        } finally {
            typedArray.recycle()
        }
    }

    /**
     * Measures the current time string, not the format argument, so both children are adjusted by
     * the time text's bounds. Example: ascent -40 and bound.top -30 give (-40 + 30 - 0.5).toInt()
     * = -10, so the child's top padding becomes this container's paddingTop minus 10. All four
     * paddings read here belong to the container, not to the child.
     */
    private fun deductAscentFromTopPadding(format: String?, view: TextView?) {
        val currentTimeStringDefault = getCurrentTimeString()

        val bound = Rect()
        view?.paint?.getTextBounds(currentTimeStringDefault, 0, currentTimeStringDefault.length, bound)

        val pad = view?.paint!!.fontMetrics
        val fixPadding = (pad!!.ascent.toDouble() - bound.top - 0.5).toInt()

        view!!.setPadding(paddingLeft, fixPadding + paddingTop, paddingRight, paddingBottom)
    }

    /**
     * One shared runnable: removeCallbacks(mTicker) in switchClock and onDetachedFromWindow
     * cancels whatever tick the chain has posted.
     */
    private val mTicker = Ticker(this) // Used to update clock

    /**
     * Reads the wall clock again on every call, so each tick shows the current time even when a
     * post runs late.
     */
    internal fun onTimeChanged() {
        timeTextView.text = getCurrentTimeString()
        dateTextView.text = getCurrentDateString(formatDate)
    }

    fun refreshTime() {
        onTimeChanged()
    }

    /**
     * Null or empty input is logged and ignored, keeping the previous pattern; a change shows on
     * the next tick or refreshTime call.
     */
    fun setTimeFormat(format: String?) {
        if (format == null || format.isEmpty()) {
            SPlog.e(LOG_TAG, "ClockTextView: time format is null")
        } else {
            formatTime = format
        }
    }

    private fun setDateFormat(format: String?) {
        if (format == null || format.isEmpty()) {
            SPlog.e(LOG_TAG, "ClockTextView: date format is null")
        } else {
            formatDate = format
        }
    }

    private fun getCurrentTimeString(): String {
        val format = formatTime
        return if (format != null) {
            DateFormat.format(format, System.currentTimeMillis()).toString()
        } else {
            DateFormatUtils.formCurrentTimeClockViewDefaultString(context, Date())
        }
    }

    private fun getCurrentDateString(format: String?): String {
        return if (format != null) {
            DateFormat.format(format, System.currentTimeMillis()) as String
        } else {
            DateFormatUtils.formCurrentDateClockViewDefaultString(context, Date())
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Without this restart, a view that was detached and then reattached would stop updating,
        // since detaching removed its pending tick.
        if (!switchOf) switchClock(true)

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Only cancels the pending tick; switchOf is left unchanged, so reattaching restarts the
        // clock unless it was switched off.
        handler?.removeCallbacks(mTicker)
    }

    /**
     * Enables the update if set to true, disables it otherwise.
     * Handled automatically on attach to and detach from window.
     */
    fun switchClock(switchOn: Boolean) {
        // Removing first keeps a single chain of ticks, so calling switchClock(true) twice does
        // not double the posts.
        handler?.removeCallbacks(mTicker)
        if (switchOn) {
            switchOf = false
            // Runs at once on the calling thread, so the text updates right away, then posts the
            // next tick.
            mTicker.run()
        } else switchOf = true
    }

    private class Ticker(view: StbClockTextView) : Runnable {

        private val mWeakClockRef: WeakReference<StbClockTextView> = WeakReference(view)

        override fun run() {
            mWeakClockRef.get()?.let {
                it.onTimeChanged()

                // A GONE view stops rescheduling; becoming visible again, or another
                // switchClock(true), restarts the chain.
                if (it.visibility != View.GONE) {
                    val systemTimeCurrentTimeMillis = System.currentTimeMillis()
                    // Aligns with the next whole wall-clock second on the uptime timebase that
                    // postAtTime expects: with currentTimeMillis ending in 250 ms, next = uptime +
                    // 750.
                    val next = SystemClock.uptimeMillis() + 1000 - systemTimeCurrentTimeMillis % 1000

                    // handler is null when the view is not attached, and the chain then ends
                    // without reposting.
                    it.handler?.postAtTime(this, next)
                }
            }
        }
    }

    fun timeTextView(): TextView {
        return timeTextView
    }

    fun dateTextView(): TextView {
        return dateTextView
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)

        // Refreshes only the time text; the date keeps its last value until the next tick.
        if (visibility == View.VISIBLE) timeTextView.text = getCurrentTimeString()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == View.VISIBLE) timeTextView.text = getCurrentTimeString()
        // Only this view's own change to VISIBLE restarts the ticker; visibility changes of
        // ancestors just refresh the time text.
        if (changedView == this && visibility == View.VISIBLE && !switchOf) switchClock(true)
    }
}
