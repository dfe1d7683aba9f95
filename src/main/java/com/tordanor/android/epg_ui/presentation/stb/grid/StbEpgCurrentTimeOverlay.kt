/*
 * Draws the current-time marker over the STB EPG grid: a vertical line at the present moment, a
 * gradient fading in toward it from the left, and a rounded live label centered on the grid top.
 * Positions come from timeline values shared through StbEpgMainLayout, where the view width spans
 * one EPG_TIME_LINE_PERIOD. prepareDraw turns these values and the clock into pixel offsets, and
 * onDraw only reads them, so the marker moves only after offsetChanged, setOutSideCoordinates or a
 * size change. When the present moment is scrolled out of view, the label is pinned to the nearer
 * edge with a pointer toward it.
 */
package com.tordanor.android.epg_ui.presentation.stb.grid

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.GradientDrawable
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.epg_ui.R

class StbEpgCurrentTimeOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val liveText: String
    private val textSize: Float = context.resources.getDimension(R.dimen.stb_secondary_font_size)

    private val textPaint = TextPaint()
    private var currentTimePaint: Paint

    private var currentTimeGradientPaint: Paint
    /**
     * Cap height of the bold font and the width of the live text, measured once in init; they size
     * the label pill and its pointer.
     */
    private var textHeight = 0
    private var textWidth = 0f
    private var gridLiveLineColor: Int = context.getColorFromAttr(R.attr.tv_theme_disable_text_color)
    private var gridGradientLineColor: Int = context.getColorFromAttr(R.attr.tv_theme_accent_with_opacity_60_color)

    /**
     * Pixel distances from the EPG start: how far the grid is scrolled, and where the present
     * moment lies.
     */
    private var epgWidthOffset = 0f
    private var epgCurrentTimeWidthOffset = 0f

    /**
     * Only the top and bottom of these rects are kept from prepareDraw; onDraw overwrites left and
     * right on every frame.
     */
    private var gradientRectTop = RectF(0f, 0f, 0f, 0f)
    private var gradientRectBottom = RectF(0f, 0f, 0f, 0f)
    private lateinit var gradientShader: LinearGradient
    private lateinit var gradientDrawable: GradientDrawable

    /**
     * Set by setOutSideCoordinates: the grid top, where the label is centered, and the span
     * between expandedGapTop and expandedGapBottom, where no line or gradient is drawn.
     */
    private var gridTopY: Float = 0f
    private var expandedGapTop: Float = 0f
    private var expandedGapBottom: Float = 0f

    private var textShapePaint: Paint
    private var shapeTriangle: Path = Path()

    /**
     * Holds the placement chosen by the last onDraw and stays CENTER until the first draw.
     */
    var livePosition: LivePosition = LivePosition.CENTER

    init {
        liveText = context.getString(R.string.atb_epg_overlay_current_time_indicator_text)

        currentTimePaint = Paint()
        currentTimePaint.strokeWidth = 2f
        currentTimePaint.style = Paint.Style.STROKE
        currentTimeGradientPaint = Paint()

        gradientShader = LinearGradient(0f, 0f, 0f, 0f, 0, 0, Shader.TileMode.CLAMP)
        gradientDrawable = GradientDrawable()

        val bold = ResourcesCompat.getFont(context, R.font.ibmplexsans_bold)
        textPaint.textSize = textSize
        textPaint.typeface = bold
        textPaint.isAntiAlias = true

        val bounds = Rect()
        textPaint.getTextBounds("M", 0, 1, bounds)
        textHeight = bounds.height()
        textPaint.color = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_in_buttons_text_color)
        textWidth = textPaint.measureText(liveText)

        textShapePaint = Paint()
        textShapePaint.style = Paint.Style.FILL_AND_STROKE
        textShapePaint.isAntiAlias = true
        refreshColors()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        prepareDraw()
    }

    private fun refreshColors() {
        currentTimePaint.color = gridLiveLineColor
        textPaint.color = Color.WHITE

        textShapePaint.color = context.getColorFromAttr(R.attr.custom_theme_secondary_color)
    }

    private fun prepareDraw() {
        // Maps scroll time to pixels. For example, on a 1920 px wide view with epgTimeOffsetGlobal
        // a quarter of the period past startEpgTimeGlobal, the result is 0.25 * 1920 = 480.
        epgWidthOffset =
                (StbEpgMainLayout.epgTimeOffsetGlobal - StbEpgMainLayout.startEpgTimeGlobal).toFloat() /
                StbEpgMainLayout.EPG_TIME_LINE_PERIOD.toFloat() * width
        // The clock is read here and not in onDraw. timeFraction is not clamped, so values above 1
        // place the line further along the timeline, and the translate in onDraw accounts for
        // this.
        val timeFraction = (System.currentTimeMillis() - StbEpgMainLayout.startEpgTimeGlobal).toFloat() /
                StbEpgMainLayout.EPG_TIME_LINE_PERIOD.toFloat()
        epgCurrentTimeWidthOffset = width * timeFraction

        val gradientColors = intArrayOf(0x00000000, gridGradientLineColor)
        // Runs from transparent to the accent color, left to right, so the gradient is brightest
        // at its right edge, where the line is.
        gradientDrawable = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors)
        gradientShader = LinearGradient(0f, 0f, width * 0.5f, 0f, 0x00000000, gridGradientLineColor, Shader.TileMode.MIRROR)
        currentTimeGradientPaint = Paint()
        currentTimeGradientPaint.shader = gradientShader

        gradientRectTop = RectF((0).toFloat(), gridTopY, width * timeFraction, expandedGapTop)
        gradientRectBottom = RectF((0).toFloat(), expandedGapBottom, timeFraction * width, height.toFloat())

        shapeTriangle = Path()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Moves drawing into timeline space, so the visible window runs from epgWidthOffset to
        // epgWidthOffset + width.
        canvas.translate(-epgWidthOffset, 0f)

        SPlog.d(
            "EPGDraw", " epgCurrentTimeWidthOffset " + epgCurrentTimeWidthOffset + " height " + height +
                    " epgWidthOffset " + epgWidthOffset + " textWidth() " + textWidth + " textHeight() " + textHeight +
                    " grudTop " + gridTopY
        )

        // The gradient covers half the view width and ends at the line.
        gradientRectTop.left = epgCurrentTimeWidthOffset - 0.5f * width
        gradientRectTop.right = epgCurrentTimeWidthOffset
        gradientRectBottom.left = epgCurrentTimeWidthOffset - 0.5f * width
        gradientRectBottom.right = epgCurrentTimeWidthOffset

        gradientDrawable.bounds = Rect(
            gradientRectTop.left.toInt(),
            gradientRectTop.top.toInt(),
            gradientRectTop.right.toInt(),
            gradientRectTop.bottom.toInt()
        )
        gradientDrawable.draw(canvas)

        gradientDrawable.bounds = Rect(
            gradientRectBottom.left.toInt(),
            gradientRectBottom.top.toInt(),
            gradientRectBottom.right.toInt(),
            gradientRectBottom.bottom.toInt()
        )
        gradientDrawable.draw(canvas)

        // Two segments leave out the expanded gap. With no gap values, both gap edges equal
        // gridTopY, so the top segment is empty and the bottom one runs from the grid top to the
        // bottom of the view.
        canvas.drawLine(epgCurrentTimeWidthOffset, gridTopY, epgCurrentTimeWidthOffset, expandedGapTop, currentTimePaint)
        canvas.drawLine(epgCurrentTimeWidthOffset, expandedGapBottom, epgCurrentTimeWidthOffset, height.toFloat(), currentTimePaint)

        // Keeps the live marker inside the visible area when the current time is scrolled out of view
        var textMarkerX: Float
        if (epgCurrentTimeWidthOffset < epgWidthOffset) {
            // The halves of textHeight use integer division. For example, textHeight 15 puts x1 at
            // epgWidthOffset + 15 + 7 + 7 = epgWidthOffset + 29, and the left cap, with radius
            // 22.5, then ends 6.5 px inside the visible edge.
            textMarkerX = epgWidthOffset + textWidth / 2 + textHeight + textHeight / 2 + textHeight / 2
            livePosition = LivePosition.LEFT
        } else if (epgCurrentTimeWidthOffset > epgWidthOffset + width) {
            SPlog.d("EPGDraw", "epgCurrentTimeWidthOffset to Right " + width)
            textMarkerX = epgWidthOffset + width - textWidth / 2 - textHeight - textHeight / 2 - textHeight / 2
            livePosition = LivePosition.RIGHT
        } else {
            textMarkerX = epgCurrentTimeWidthOffset
            livePosition = LivePosition.CENTER
        }

        SPlog.d("EPGDraw", "textMarkerX  $textMarkerX")

        // The pill spans three textHeights, from textY - textHeight to textY + 2 * textHeight,
        // which centers it near gridTopY; the baseline at gridTopY + textHeight / 2 centers the
        // glyphs there too.
        val textX = textMarkerX - textWidth / 2
        val textY = gridTopY - textHeight / 2
        val x1 = textX
        val y1 = textY - textHeight
        val x2 = x1 + textWidth
        val y2 = textY + 2 * textHeight

        SPlog.d(
            "EPGDraw",
            " x1 $x1 y1 $y1 x2 $x2 y2 $y2 textX $textX textY $textY textHeight*0.1 ${textHeight * 0.1f}"
        )

        // A rect with a circle at each end forms the rounded pill; the radius is half the pill
        // height, so the circles meet its top and bottom.
        canvas.drawRect(x1, y1, x2, y2, textShapePaint)
        when (livePosition) {
            LivePosition.LEFT -> {
                val radius = (y2 - y1) / 2
                canvas.drawCircle(x2, y1 + radius, radius, textShapePaint)
                canvas.drawCircle(x1, y1 + radius, radius, textShapePaint)
                // The pointer runs from the pill's left side to the visible left edge at
                // mid-height.
                shapeTriangle.moveTo(x1, y1)
                shapeTriangle.lineTo(epgWidthOffset, y1 + radius)
                shapeTriangle.lineTo(x1, y2)
                shapeTriangle.lineTo(x1, y1)
                shapeTriangle.fillType = Path.FillType.WINDING
                canvas.drawPath(shapeTriangle, textShapePaint)
            }
            LivePosition.CENTER -> {
                val radius = (y2 - y1) / 2
                canvas.drawCircle(x1, y1 + radius, radius, textShapePaint)
                canvas.drawCircle(x2, y1 + radius, radius, textShapePaint)
                // A downward triangle, textHeight wide and half as tall, hangs below the pill
                // toward the line.
                shapeTriangle.moveTo(textMarkerX, y2)
                shapeTriangle.lineTo(textMarkerX + 0.5f * textHeight, y2)
                shapeTriangle.lineTo(textMarkerX, y2 + 0.5f * textHeight)
                shapeTriangle.lineTo(textMarkerX - 0.5f * textHeight, y2)
                shapeTriangle.lineTo(textMarkerX, y2)
                shapeTriangle.fillType = Path.FillType.WINDING
                canvas.drawPath(shapeTriangle, textShapePaint)
            }
            LivePosition.RIGHT -> {
                val radius = (y2 - y1) / 2
                canvas.drawCircle(x1, y1 + radius, radius, textShapePaint)
                canvas.drawCircle(x2, y1 + radius, radius, textShapePaint)
                shapeTriangle.moveTo(x2, y1)
                shapeTriangle.lineTo(epgWidthOffset + width, y1 + radius)
                shapeTriangle.lineTo(x2, y2)
                shapeTriangle.lineTo(x2, y1)
                shapeTriangle.fillType = Path.FillType.WINDING
                canvas.drawPath(shapeTriangle, textShapePaint)
            }
        }
        canvas.drawText(liveText, textMarkerX - textWidth / 2, gridTopY + textHeight / 2, textPaint)
    }

    /**
     * A null gap edge falls back to gridTopY, which means no gap, and a null gridTopY falls back
     * to 0; offsets are then recomputed and the view is redrawn.
     */
    fun setOutSideCoordinates(gridTopY: Float?, expandedGapTop: Float?, expandedGapBottom: Float?) {
        this.gridTopY = gridTopY ?: 0f
        this.expandedGapTop = expandedGapTop ?: gridTopY ?: 0f
        this.expandedGapBottom = expandedGapBottom ?: gridTopY ?: 0f
        offsetChanged()
    }

    /**
     * Call this whenever the shared EPG offsets change or the clock should advance, because onDraw
     * never recomputes positions.
     */
    fun offsetChanged() {
        prepareDraw()
        invalidate()
    }

    enum class LivePosition {
        LEFT, CENTER, RIGHT
    }

}
