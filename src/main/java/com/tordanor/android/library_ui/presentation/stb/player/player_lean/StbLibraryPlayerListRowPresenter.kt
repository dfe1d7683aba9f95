/*
 * A row presenter that remembers the grid of the last bound row so that a stored start position
 * can be selected later. firstSelectedPosition is set by the owner, and
 * runScrollToFirstSelectionPosition applies it to that grid.
 */
package com.tordanor.android.library_ui.presentation.stb.player.player_lean

import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.RowPresenter

import com.tordanor.android.base_ui.stb.base_lean_back.StbListRowPresenter
import com.tordanor.android.base_ui.stb.base_lean_back.java_part.LeanListRowPresenter

class StbLibraryPlayerListRowPresenter(focusZoomFactor: Int, windowAligmentOffsetPercent: Float) : StbListRowPresenter(focusZoomFactor, windowAligmentOffsetPercent) {
    var singleRowHorizontalGrid: BaseGridView? = null
    var firstSelectedPosition = 0

    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder, item: Any) {
        super.onBindRowViewHolder(holder, item)
        // Each bind replaces the stored grid, so the reference always points to the most recently
        // bound row.
        singleRowHorizontalGrid = (holder as LeanListRowPresenter.ViewHolder).gridView as BaseGridView

    }

    /**
     * Does nothing if no row has been bound yet. Posting to the grid delays the selection until
     * the grid's queued work has run.
     */
    fun runScrollToFirstSelectionPosition() {
        singleRowHorizontalGrid?.post {
            singleRowHorizontalGrid?.selectedPosition = firstSelectedPosition
        }
    }

}
