/*
 * Row presenter built on StbListRowPresenter that remembers the grid view of the row it last
 * bound, so that runScrollToFirstSelectionPosition can later select firstSelectedPosition in it;
 * it does nothing until a row has been bound.
 */
package com.tordanor.android.catchup_ui.presentation.stb.player.catchup_player_lean

import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.RowPresenter

import com.tordanor.android.base_ui.stb.base_lean_back.StbListRowPresenter
import com.tordanor.android.base_ui.stb.base_lean_back.java_part.LeanListRowPresenter

class StbCatchupPlayerListRowPresenter(
        focusZoomFactor: Int,
        windowAligmentOffsetPercent: Float
) : StbListRowPresenter(focusZoomFactor, windowAligmentOffsetPercent) {

    /**
     * Set on every row bind; a holder that is not a LeanListRowPresenter.ViewHolder resets it to
     * null.
     */
    var singleRowHorizontalGrid: BaseGridView? = null
    var firstSelectedPosition: Int = 0

    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder, item: Any) {
        super.onBindRowViewHolder(holder, item)
        singleRowHorizontalGrid = (holder as? LeanListRowPresenter.ViewHolder)?.gridView
    }

    override fun onUnbindRowViewHolder(holder: RowPresenter.ViewHolder) {
        super.onUnbindRowViewHolder(holder)
    }

    fun runScrollToFirstSelectionPosition() {
        // The grid is re-read inside the posted runnable, so the selection goes to whichever grid
        // is stored when it runs.
        singleRowHorizontalGrid?.post {
            singleRowHorizontalGrid?.setSelectedPosition(firstSelectedPosition)
        }
    }
}
