/*
 * Spaces a grid with separate horizontal and vertical gaps, giving each column a share of the
 * horizontal spacing so that neighbouring items sit mSizeGridSpacingPx apart. leftRightMargin
 * works only as a switch: when it is nonzero, the outer edges also get a full gap.
 */
package com.tordanor.android.vod_ui.presentation.mobile.common

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ItemDecorationAlbumColumnsCustomOrientationValues(private val mSizeGridSpacingPx: Int, private val mSizeGridSpacingVerticalPx: Int, private val mGridSize: Int, private val mStartPosition: Int = 0, private val leftRightMargin: Int = 0) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

        val far = mSizeGridSpacingPx
        val frameLayoutParams = view.layoutParams as RecyclerView.LayoutParams
        val frameLp = frameLayoutParams

        var frameIdx = (frameLp).getViewAdapterPosition()

        frameIdx -= mStartPosition

        val itemWidth = view.width
        val col = frameIdx % mGridSize
        // itemWidth cancels out in the offsets below, so they depend only on the column, far and
        // mGridSize. Example with grid 3 and far 12: with a zero margin the share is 8, left is
        // 0,4,8 and right is 8,4,0. With a nonzero margin the share is 16, left is 12,8,4 and
        // right is 4,8,12.
        val calcValue: Int = itemWidth - (mGridSize + (if (leftRightMargin == 0) -1 else 1)) * far / mGridSize


        // Rows after the first get half the vertical spacing on each side, so adjacent rows are a
        // full spacing apart; odd values lose a pixel to integer division.
        if (frameIdx < mGridSize) {
            outRect.top = 0
            outRect.bottom = mSizeGridSpacingVerticalPx / 2
        } else {
            outRect.top = mSizeGridSpacingVerticalPx / 2
            outRect.bottom = mSizeGridSpacingVerticalPx / 2
        }

        outRect.left = (if (leftRightMargin == 0) 0 else far) + col * (far + calcValue - itemWidth)
        outRect.right = itemWidth - calcValue - outRect.left

    }
}
