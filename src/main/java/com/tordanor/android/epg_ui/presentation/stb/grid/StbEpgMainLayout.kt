/*
 * Hosts the STB EPG screen: it inflates the header date, the header timeline, the current-time
 * overlay and the programme grid, and it owns the time state they share through its companion
 * fields. The grid reports offset changes and item expansion back through the two listener
 * interfaces. Offset changes are passed on to the other views and the header date is refreshed.
 * Expansion stores the expanded view and triggers a redraw, which hands the overlay its
 * coordinates.
 */
package com.tordanor.android.epg_ui.presentation.stb.grid

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tordanor.android.base_core.ConfigValues
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.epg_ui.R

class StbEpgMainLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), StbEpgGrid.OnHorizontalAnimation, StbEpgGrid.OnItemExpandListener {
    val PROPERTY_HORIZONTAL_OFFSET = "PROPERTY_HORIZONTAL_OFFSET"
    var expandedView: View? = null

    var epgHeaderTimeline: StbEpgHeaderTimeline
    var epgGrid: StbEpgGrid
    var dateText: TextView
    private var currentTimeOverlay: StbEpgCurrentTimeOverlay

    init {
        LayoutInflater.from(context).inflate(R.layout.stb_epg_main_layout, this)

        dateText = findViewById(R.id.stb_epg_header_date)
        epgHeaderTimeline = findViewById(R.id.stb_epg_header_timeline)
        currentTimeOverlay = findViewById(R.id.stb_epg_main_layout_curtime_overlay)
        epgGrid = findViewById(R.id.stb_epg_list_grid)

        epgGrid.onHorizontalAnimation = this
        epgGrid.onItemExpandListener = this

        // These shared values are set in the constructor after inflation and before the first
        // layout pass, which is when the timeline first reads them in onSizeChanged.
        epgTimeOffsetGlobal = DateFormatUtils.getDateEpgStartPart(System.currentTimeMillis())
        startEpgTimeGlobal = DateFormatUtils.getStartOfCurrentDayTimeMinusDaysInMillisWithOfset(ConfigValues.EPG_RANGE_BEFORE_DAYS)
        stopEpgTimeGlobal = DateFormatUtils.getEndOfCurrentDayTimePlusDaysInMillisWithOfset(ConfigValues.EPG_RANGE_AFTER_DAYS)

        refreshMainHeaderDate()
    }

    fun refreshCurrentTime() {
        currentTimeOverlay.offsetChanged()
    }

    /**
     * Without a toTime nothing changes. Otherwise the shared offset jumps to that time, and the
     * grid, timeline and overlay each recompute from it.
     */
    fun startHorizontalAnim(epgAnimationDTO: StbEpgAnimationDTO?) {
        if (epgAnimationDTO != null && epgAnimationDTO.toTime != null) {
            val startTime = epgAnimationDTO.toTime
            epgTimeOffsetGlobal = startTime!!
            epgGrid.offsetChanged()
            epgHeaderTimeline.offsetChanged()
            currentTimeOverlay.offsetChanged()
            return
        }
    }

    private fun refreshMainHeaderDate() {
        dateText.text = DateFormatUtils.formEpgHeaderDateString(context, epgTimeOffsetGlobal)
    }

    override fun onExpandEpgItem(expandedView: View) {
        this.expandedView = expandedView
        invalidate()
    }

    override fun onCollapseEpgItem() {
        expandedView = null
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (expandedView != null) {
            // Coordinates are relative to the overlay's top: the grid's top, plus the expanded
            // item's top and bottom added to it. Without an expanded item, only the grid top is
            // passed.
            currentTimeOverlay.setOutSideCoordinates(
                (epgGrid.top - currentTimeOverlay.top).toFloat(),
                (epgGrid.top - currentTimeOverlay.top) + (expandedView?.top?.toFloat() ?: 0f),
                (epgGrid.top - currentTimeOverlay.top) + ((expandedView?.bottom?.toFloat()) ?: 0f)
            )
        } else {
            currentTimeOverlay.setOutSideCoordinates((epgGrid.top - currentTimeOverlay.top).toFloat(), null, null)
        }
    }

    override fun doAnimation(epgAnimationDTO: StbEpgAnimationDTO?) {
        // With an animation request, the offset is taken from toTime and all three views follow
        // it. Otherwise only the grid is refreshed here and the shared offset is left unchanged.
        if (epgAnimationDTO != null && !epgAnimationDTO.noAnimation) {
            startHorizontalAnim(epgAnimationDTO)
        } else {
            epgGrid.offsetChanged()
        }
        currentTimeOverlay.offsetChanged()
        refreshMainHeaderDate()
    }

    companion object {
        var startEpgTimeGlobal: Long = 0
        var stopEpgTimeGlobal: Long = 0
        var epgTimeOffsetGlobal: Long = 0
        /**
         * This is the time span shown across the full header width, 7,200,000 ms; the timeline
         * scales its pixel values by it.
         */
        val EPG_TIME_LINE_PERIOD: Long = 2 * 60 * 60 * 1000 // 2h
        val OFFSET_FOR_CENTER_SELECTED_PROGRAMME = 0
    }

}
