package com.tordanor.android.tv_ui.presentation.mobile.list

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing for a grid whose column count changes with the card/image switch: no spacing before the
 * first column or above the first row.
 */
class ItemDecorationAlbumColumns(private val mSizeGridSpacingPx: Int) : RecyclerView.ItemDecoration() {
    private var mGridSize = 1

    fun setSpanCount(spanCount: Int) {
        mGridSize = spanCount
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        outRect.top = if (position < mGridSize) 0 else mSizeGridSpacingPx
        outRect.left = if (position % mGridSize == 0) 0 else mSizeGridSpacingPx
    }
}
