/*
 * Keeps the grid view of the row most recently bound by the base presenter, so that a stored start
 * position can be selected on it later. Until a bind happens the grid is null and scrolling does
 * nothing.
 */
package com.tordanor.android.apps.apps_lean

import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.RowPresenter

import com.tordanor.android.base_ui.stb.base_lean_back.StbListRowPresenter
import com.tordanor.android.base_ui.stb.base_lean_back.java_part.LeanListRowPresenter

class StbAppsListRowPresenter(focusZoomFactor: Int, windowAligmentOffsetPercent: Float, leftRightPadding: Int = 50, bottomPadding: Int = 20, topPadding: Int = 20)
    : StbListRowPresenter(focusZoomFactor, windowAligmentOffsetPercent, leftRightPadding, topPadding, bottomPadding) {

    var singleRowHorizontalGrid: BaseGridView? = null
    var firstSelectedPosition = 0

    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder, item: Any) {
        super.onBindRowViewHolder(holder, item)

        val lProwHolder = holder as LeanListRowPresenter.ViewHolder
        singleRowHorizontalGrid = lProwHolder.gridView
    }

    fun runScrollToFirstSelectionPosition() {
        // Posting runs the selection on a later turn of the grid's message queue, after the
        // current bind work has finished.
        singleRowHorizontalGrid?.post { singleRowHorizontalGrid?.setSelectedPosition(firstSelectedPosition) }
    }
}
