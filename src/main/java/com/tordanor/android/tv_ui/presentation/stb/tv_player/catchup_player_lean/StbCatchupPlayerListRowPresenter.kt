/*
 * Row presenter that remembers the grid of the most recently bound row so a stored position can be
 * selected in it later.
 */
package com.tordanor.android.tv_ui.presentation.stb.tv_player.catchup_player_lean

import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.RowPresenter

import com.tordanor.android.base_ui.stb.base_lean_back.StbListRowPresenter
import com.tordanor.android.base_ui.stb.base_lean_back.java_part.LeanListRowPresenter

class StbCatchupPlayerListRowPresenter(
    focusZoomFactor: Int,
    windowAligmentOffsetPercent: Float,
) : StbListRowPresenter(focusZoomFactor, windowAligmentOffsetPercent) {

    var singleRowHorizontalGrid: BaseGridView? = null
    var firstSelectedPosition: Int = 0

    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder, item: Any) {
        super.onBindRowViewHolder(holder, item)
        // The grid is replaced on every bind, and it becomes null for any other holder type, which
        // makes later scroll requests do nothing.
        singleRowHorizontalGrid = if (holder is LeanListRowPresenter.ViewHolder) holder.gridView else null
    }

    override fun onUnbindRowViewHolder(holder: RowPresenter.ViewHolder) {
        super.onUnbindRowViewHolder(holder)
    }

    /**
     * Posting defers selection to the grid's message queue; the field is read again inside the
     * runnable, so the grid bound at run time is used.
     */
    fun runScrollToFirstSelectionPosition() {
        singleRowHorizontalGrid?.post {
            singleRowHorizontalGrid?.setSelectedPosition(firstSelectedPosition)
        }
    }
}
