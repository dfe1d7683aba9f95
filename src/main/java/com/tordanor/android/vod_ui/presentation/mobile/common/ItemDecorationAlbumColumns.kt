/*
 * Spaces a grid of mGridSize columns. The first row gets no top offset and later rows get
 * mSizeGridSpacingPx on top. Horizontal offsets are zero on a row's outer edges and a reduced gap
 * on inner edges. Positions are counted from mStartPosition, and items before it get no side
 * offsets. mNeedLeftSpacing carries state between calls, so results depend on the order in which
 * RecyclerView queries items.
 */
package com.tordanor.android.vod_ui.presentation.mobile.common

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ItemDecorationAlbumColumns(private val mSizeGridSpacingPx: Int, private val mGridSize: Int, private val mStartPosition: Int = 0, private val leftRightMargin: Int = 0) : RecyclerView.ItemDecoration() {
    private var mNeedLeftSpacing = false

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val correctewParentWidth = parent.width - leftRightMargin * 2


        val fullSpace = mSizeGridSpacingPx.toFloat() * (mGridSize - 1)
        val calculatedSpace = (correctewParentWidth - fullSpace) / mGridSize
        // Example: parent 1000, margin 20, spacing 16, grid 3 gives width 960, fullSpace 32 and
        // calculatedSpace 309.33. Integer division gives 960/3 = 320, so the result is 320 - 309 =
        // 11, and inner edges get 16 - 11 = 5.
        val mGridSizeCorrected = correctewParentWidth / mGridSize - calculatedSpace.toInt()


        val frameLayoutParams = view.layoutParams as RecyclerView.LayoutParams
        val frameLp = frameLayoutParams

        var frameIdx = (frameLp).getViewAdapterPosition()


        frameIdx -= mStartPosition

        if (frameIdx < mGridSize) {
            outRect.top = 0
        } else {
            outRect.top = mSizeGridSpacingPx
        }


        // First column: no left offset; it marks the next middle item through the flag.
        if (frameIdx % mGridSize == 0) {
            outRect.left = 0
            outRect.right = mSizeGridSpacingPx - mGridSizeCorrected
            mNeedLeftSpacing = true
        } else if ((frameIdx + 1) % mGridSize == 0) {
            mNeedLeftSpacing = false
            outRect.right = 0
            outRect.left = mSizeGridSpacingPx - mGridSizeCorrected
        } else if (mNeedLeftSpacing) {
            mNeedLeftSpacing = false
            outRect.left = mSizeGridSpacingPx - mGridSizeCorrected
            outRect.right = mSizeGridSpacingPx - mGridSizeCorrected
        } else if ((frameIdx + 2) % mGridSize == 0) {
            mNeedLeftSpacing = false
            outRect.left = mSizeGridSpacingPx - mGridSizeCorrected
            outRect.right = mSizeGridSpacingPx - mGridSizeCorrected
        } else {
            mNeedLeftSpacing = false
            outRect.left = mSizeGridSpacingPx - mGridSizeCorrected
            outRect.right = mSizeGridSpacingPx - mGridSizeCorrected
        }
        outRect.bottom = 0


        // Covers items before mStartPosition and NO_POSITION (-1); these already got top 0 from
        // the first-row check.
        if (frameIdx < 0) {
            outRect.left = 0
            outRect.right = 0
        }
    }
}
