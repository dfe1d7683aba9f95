/*
 * A GridLayoutManager whose smooth scrolls all go through one shared LinearSmoothScroller with a
 * slower fixed speed. smoothScrollToPosition logs the target, sets it on that scroller and starts
 * it. The scroller then asks this manager for the direction vector toward the target.
 */
package com.tordanor.android.tv_ui.presentation.stb

import android.content.Context
import android.graphics.PointF
import android.util.DisplayMetrics

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.qa.SPlog

internal class GridLayoutManagerScroll(var context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {

    /**
     * The same scroller instance is reused by every smoothScrollToPosition call, and each call
     * only changes its target position.
     */
    var smoothScroller: LinearSmoothScroller = object : LinearSmoothScroller(context) {

        private val MILLISECONDS_PER_INCH = 50f

        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            // Delegates to the grid manager so the direction honours this layout's orientation and
            // span arrangement.
            return this@GridLayoutManagerScroll.computeScrollVectorForPosition(targetPosition)
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // Milliseconds per pixel equals 50 divided by screen density; at 320 dpi that is about
            // 0.156 ms, so 1000 px takes about 156 ms.
            return MILLISECONDS_PER_INCH / displayMetrics.densityDpi
        }
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        SPlog.d("Scroll", " position $position")
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }
}
