/*
 * Draws a rounded track and a rounded thumb whose size and position follow the attached list's
 * vertical scroll. Each scroll invalidates the view, and onDraw then recomputes the thumb from the
 * list's range, extent and offset.
 */
package com.tordanor.android.base_ui.common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.utils.getColorFromAttr

/**
 * A vertical scroll bar for a TV list that shows none itself: a thumb on a track, following the
 * list it is given.
 */
class AtbScrollBarComponent @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private var owner: RecyclerView? = null
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = getColorFromAttr(context, R.attr.tv_theme_card_body_secondary_color) }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = getColorFromAttr(context, R.attr.custom_theme_accent_color) }
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = invalidate()
    }

    fun setOwner(recyclerView: RecyclerView) {
        // Detaches from the previous list first, so that list no longer redraws this bar.
        owner?.removeOnScrollListener(scrollListener)
        owner = recyclerView
        recyclerView.addOnScrollListener(scrollListener)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val list = owner ?: return
        val range = list.computeVerticalScrollRange()
        val extent = list.computeVerticalScrollExtent()
        // Nothing to scroll: no bar.
        if (range <= extent || range == 0) return
        val radius = width / 2f
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radius, radius, trackPaint)
        // Uses Long arithmetic to avoid Int overflow. For example, height 400, extent 1000 and
        // range 4000 give a 100-pixel thumb.
        val thumbHeight = (height.toLong() * extent / range).toFloat()
        // The offset runs from 0 to range-extent, so the thumb moves from 0 to height-thumbHeight.
        // With offset 1500 of 3000, the thumb's top sits at 150.
        val top = (height - thumbHeight) * list.computeVerticalScrollOffset() / (range - extent)
        canvas.drawRoundRect(0f, top, width.toFloat(), top + thumbHeight, radius, radius, thumbPaint)
    }
}
