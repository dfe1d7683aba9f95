/*
 * Restores keyboard focus inside the first visible item after a scroll of this list settles. The
 * key listener records whether down or up (D-pad or channel key) was pressed last. Once scrolling
 * is idle, the scroll listener takes a copy of the adapter's focused-child rectangle and flattens
 * it onto an edge. It then asks FocusFinder for the nearest view in that direction. Both listeners
 * are attached in setAdapter. The position getters read from a LinearLayoutManager and return
 * NO_POSITION for any other layout manager.
 */
package com.tordanor.android.tv_ui.presentation.stb.custom_grid

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.FocusFinder
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.qa.SPlog

class PageRecyclerView : RecyclerView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    )

    /**
     * Last vertical key direction, View.FOCUS_DOWN or View.FOCUS_UP. It stays null until such a
     * key is seen, and while null the idle handler skips the rect-based search.
     */
    var direction: Int? = null
    /**
     * When true, the next idle scroll flattens the focused rect onto its own edge instead of the
     * first visible item's edge. The handler resets it to false after that one use.
     */
    var needUseFullRect = false

    override fun setAdapter(adapter: Adapter<*>?) {
        super.setAdapter(adapter)
        addOnScrollListener(scrollListener)
        setOnKeyListener(onKeyListeners)
    }

    /**
     * Returns false, so the key is not consumed and normal focus movement and scrolling still
     * happen. There is no action check, so both press and release set direction.
     */
    private val onKeyListeners = OnKeyListener { v, keyCode, event ->
        if (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN)
            direction = View.FOCUS_DOWN

        if (event.keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_UP)
            direction = View.FOCUS_UP

        false
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            SPlog.d("PageREcyclerView", "onScrollStateChanged SCROLL_STATE_IDLE = $SCROLL_STATE_IDLE")
            SPlog.d("PageREcyclerView", "onScrollStateChanged newState = $newState")

            if (newState == SCROLL_STATE_IDLE) {
                val viewHolder = findViewHolderForAdapterPosition(firstVisiblePosition)
                // The cast throws unless the adapter is a StbTvParentAdapter. The rect is copied
                // so that the edits below leave the adapter's own rect unchanged.
                val adapter = (adapter as StbTvParentAdapter)

                var myRect: Rect?
                myRect = adapter.focusedChildRect?.let { r -> Rect(r) }

                if (viewHolder != null && myRect != null && direction != null) {

                    // Flattens the rect to a horizontal line that keeps its left and right, so the
                    // search stays in the old column. Example: rect (100,500,300,600) with the
                    // first item's top at 0, moving down, gives (100,0,300,0), a downward search
                    // from that item's top edge.
                    if (!needUseFullRect) {
                        when (direction) {
                            FOCUS_DOWN -> {
                                myRect!!.top = viewHolder.itemView.top
                                myRect!!.bottom = viewHolder.itemView.top
                            }
                            FOCUS_UP -> {
                                myRect!!.top = viewHolder.itemView.bottom
                                myRect!!.bottom = viewHolder.itemView.bottom
                            }
                        }
                    } else {
                        when (direction) {
                            FOCUS_DOWN -> {
                                myRect!!.bottom = myRect!!.top
                            }
                            FOCUS_UP -> {
                                myRect!!.top = myRect!!.bottom
                            }
                        }
                        needUseFullRect = false
                    }
                    val view = FocusFinder.getInstance()
                        ?.findNextFocusFromRect(
                            viewHolder.itemView as ViewGroup,
                            myRect,
                            direction!!
                        )
                    // Since && binds before ||, this runs when nothing was found, or when moving
                    // down and the match starts left of the rect. It then searches upward from the
                    // same line and prefers that result, then the first match, then the list
                    // itself.
                    if (view == null || view.left < myRect!!.left && direction == FOCUS_DOWN) {
                        val upView = FocusFinder.getInstance()
                            ?.findNextFocusFromRect(
                                viewHolder.itemView as ViewGroup,
                                myRect,
                                View.FOCUS_UP
                            )

                        if (upView == null && view != null) {
                            view.requestFocus()
                        } else if (upView != null) {
                            upView.requestFocus()
                        } else {
                            this@PageRecyclerView.requestFocus()
                        }
                    } else {
                        view.requestFocus()
                    }

                } else if (viewHolder != null && myRect == null) {
                    val v = (viewHolder as StbTvParentHolder).channelsViews[0]
                    v?.requestFocus()
                }
            }
        }
    }

    val firstVisiblePosition: Int get() {
        val visiblePosition = (layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
            ?: RecyclerView.NO_POSITION
        return visiblePosition
    }

    val firstCompleteVisiblePosition: Int get() {
        return (layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition() ?: RecyclerView.NO_POSITION
    }

    val lastCompleteVisiblePosition: Int get() {
        return (layoutManager as? LinearLayoutManager)?.findLastCompletelyVisibleItemPosition() ?: RecyclerView.NO_POSITION
    }

    val lastVisiblePosition: Int get() {
        return (layoutManager as? LinearLayoutManager)?.findLastVisibleItemPosition() ?: RecyclerView.NO_POSITION
    }

    /**
     * For a position in 0..15, returns the first c in 0..3 with (position - c) divisible by 4,
     * which equals position % 4. Null, negative, or 16 and above give 0. Example: 7 gives 3.
     */
    private fun calculateColumnNumberOfPage(latestChannelPagePosition: Int?): Int {
        if (latestChannelPagePosition == null || latestChannelPagePosition < 0 || latestChannelPagePosition >= 16)
            return 0

        for (c in 0 until 4) {
            if ((latestChannelPagePosition - c) % 4 == 0)
                return c
        }
        return 0
    }

}
