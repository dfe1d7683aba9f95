/*
 * Draws the EPG header's half-hour time captions and scrolls them sideways to follow the shared
 * EPG time offset. The range start, range stop and offset come from StbEpgMainLayout's companion
 * fields, and EPG_TIME_LINE_PERIOD spans the full view width. onSizeChanged computes the
 * width-based step lengths and then calls prepareDraw, which turns the offset into a pixel shift
 * and a visible time window. offsetChanged repeats prepareDraw and redraws, and onDraw shifts the
 * canvas by that amount before drawPicture places the captions.
 */
package com.tordanor.android.epg_ui.presentation.stb.grid

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.util.AttributeSet
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.epg_ui.R
import com.tordanor.android.epg_ui.presentation.stb.grid.StbEpgMainLayout.Companion.EPG_TIME_LINE_PERIOD
import com.tordanor.android.epg_ui.presentation.stb.grid.StbEpgMainLayout.Companion.epgTimeOffsetGlobal
import com.tordanor.android.epg_ui.presentation.stb.grid.StbEpgMainLayout.Companion.startEpgTimeGlobal
import com.tordanor.android.epg_ui.presentation.stb.grid.StbEpgMainLayout.Companion.stopEpgTimeGlobal

class StbEpgHeaderTimeline @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {
    val defaultPaddingBetweenItems: Int = 3
    var currentPeriodTimeStart: Long = 0
    var currentPeriodTimeEnd: Long = 0
    var length5min: Float = 0.0f
    var length30min: Float = 0.0f
    var currentPeriodXStart: Float = 0.0f
    var halfHourHeight: Float = resources.getDimension(R.dimen.stb_epg_header_half_hour_stick)
    var min5Height: Float = resources.getDimension(R.dimen.stb_epg_header_5_min_stick)
    val linesPaint: Paint = Paint()
    var time5min: Long = DateFormatUtils.ONE_MINUTE * 5
    var time30min: Long = DateFormatUtils.ONE_MINUTE * 30
    val textSizeTime: Float = resources.getDimension(R.dimen.stb_main_font_size)

    var timeTextPaint: TextPaint
    var timeTextHeight: Float = 0f

    var dayPoints: MutableList<Long> = mutableListOf()

    var epgWidthOffset: Float = 0.0f

    init {
        linesPaint.color = context.getColorFromAttr(R.attr.tv_theme_main_text_color)
        timeTextPaint = createTextPaintForTimeCaptions(textSizeTime)
        timeTextHeight = measurePaintTextHeight(timeTextPaint)
    }

    fun prepareDraw() {
        val epgTimeOffsetPeriod = (epgTimeOffsetGlobal - startEpgTimeGlobal)
        // The pixel shift is the offset's distance from the range start, as a share of the period,
        // times the width. For example, 3 h past the start on a 1200 px view gives 1.5 × 1200 =
        // 1800 px.
        epgWidthOffset = ((epgTimeOffsetPeriod.toFloat() / EPG_TIME_LINE_PERIOD.toFloat()) * (this.width.toFloat()))

        // Visible period starts half an hour before the offset, aligned to the 5-minute grid
        currentPeriodTimeStart = (epgTimeOffsetGlobal / time5min) * time5min
        currentPeriodTimeStart -= time30min
        // The window runs from half an hour before the floored offset to two hours after it, so an
        // offset of 10:07 gives 09:35 to 12:05. Captions outside the window are skipped.
        currentPeriodTimeEnd = currentPeriodTimeStart + EPG_TIME_LINE_PERIOD + time30min
        currentPeriodXStart = 0.0f
    }

    fun initDrawValues() {
        dayPoints.clear()
        for (time in startEpgTimeGlobal..stopEpgTimeGlobal step DateFormatUtils.ONE_DAY) {
            SPlog.d("EPG", " day $time")
            dayPoints.add(time)
        }

        // The period is 24 five-minute steps or four half-hour steps across the width, so a 1200
        // px view gives 50 px and 300 px.
        length5min = this.width.toFloat() / 24.0f
        length30min = this.width.toFloat() / 4.0f
    }

    fun offsetChanged() {
        prepareDraw()
        invalidate()
    }

    fun drawPicture(canvas: Canvas) {
        for (time in startEpgTimeGlobal..stopEpgTimeGlobal step time5min) {
        }
        // x advances one half-hour step for every step from the range start, whether or not a
        // caption is drawn, so each caption sits at its time's distance from the start.
        var baseX = currentPeriodXStart
        for (time in startEpgTimeGlobal..stopEpgTimeGlobal step time30min) {
            if (time in currentPeriodTimeStart..currentPeriodTimeEnd) {
                val timePrint = DateFormatUtils.formTimeString(context, time)
                timeTextPaint.measureText(timePrint)
                // The baseline sits half the cap height below the vertical centre, which centres
                // capital-height text in the view.
                canvas.drawText(timePrint, baseX, height.toFloat() / 2.0f + timeTextHeight / 2.0f, timeTextPaint)
                SPlog.d("EPG", " time $time dayPoints $dayPoints")
                if (dayPoints.contains(time)) {
                    DateFormatUtils.formEpgHeaderDateString(context, time)
                }

            }

            baseX += length30min
        }

    }

    /**
     * Step lengths and the pixel shift depend on the width, so both are recomputed whenever the
     * size changes.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        initDrawValues()
        prepareDraw()
        super.onSizeChanged(w, h, oldw, oldh)

    }

    private fun createTextPaintForTimeCaptions(size: Float): TextPaint {
        val paint = TextPaint(this.paint)
        paint.textSize = size
        paint.color = context.getColorFromAttr(R.attr.tv_theme_main_text_color)
        paint.fontMetricsInt
        paint.typeface = ResourcesCompat.getFont(context, R.font.ibmplexsans_regular)
        return paint
    }

    /**
     * The bounds of a capital M give the cap height used for vertical centring.
     */
    private fun measurePaintTextHeight(textPaint: TextPaint): Float {
        val bounds = Rect()
        textPaint.getTextBounds("M", 0, 1, bounds)
        return bounds.height().toFloat()
    }

    private fun refreshColors() {
        linesPaint.color = textColors.defaultColor
        timeTextPaint.color = textColors.defaultColor
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Shifting left by the pixel shift puts the offset's time at x = 0, so a caption at time t
        // lands at (t − offset) / period × width.
        canvas.translate(-(epgWidthOffset), 0.0f)
        drawPicture(canvas)
    }

}
