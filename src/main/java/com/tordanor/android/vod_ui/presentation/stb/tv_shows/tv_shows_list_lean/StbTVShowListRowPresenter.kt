/*
 * Presents a leanback row and keeps the horizontal grid view of the last bound row holder, so that
 * a stored starting position can be applied to that grid later.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean

import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.RowPresenter

import com.tordanor.android.base_ui.stb.base_lean_back.StbListRowPresenter
import com.tordanor.android.base_ui.stb.base_lean_back.java_part.LeanListRowPresenter

class StbTVShowListRowPresenter : StbListRowPresenter {

    var firstSelectedPosition: Int = 0
    var singleRowHorizontalGrid: BaseGridView? = null

    constructor(focusZoomFactor: Int, windowAligmentOffsetPercent: Float, leftRightPadding: Int = 50, bottomPadding: Int = 20, topPadding:Int = 20) :
            super(focusZoomFactor, windowAligmentOffsetPercent, leftRightPadding, topPadding, bottomPadding)

    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder, item: Any) {
        super.onBindRowViewHolder(holder, item)
        // This field is overwritten on every bind, so it always refers to the most recently bound
        // holder. The cast throws if the holder is not a LeanListRowPresenter.ViewHolder.
        singleRowHorizontalGrid = (holder as LeanListRowPresenter.ViewHolder).gridView as BaseGridView
    }

    fun runScrollToFirstSelectionPosition() {
        // Does nothing until a row has been bound. The post defers the selection to the grid's
        // message queue.
        singleRowHorizontalGrid?.post { singleRowHorizontalGrid?.setSelectedPosition(firstSelectedPosition) }
    }
}
