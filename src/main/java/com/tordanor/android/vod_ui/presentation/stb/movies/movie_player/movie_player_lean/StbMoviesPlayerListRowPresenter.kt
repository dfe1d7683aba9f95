/*
 * Keeps the grid view of the row it last bound and a target index, so a caller can later move that
 * grid's selection to the index. The selection change is posted to the grid's message queue rather
 * than run at once.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.movie_player.movie_player_lean

import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.RowPresenter

import com.tordanor.android.base_ui.stb.base_lean_back.StbListRowPresenter
import com.tordanor.android.base_ui.stb.base_lean_back.java_part.LeanListRowPresenter

class StbMoviesPlayerListRowPresenter(focusZoomFactor: Int, windowAligmentOffsetPercent: Float) : StbListRowPresenter(focusZoomFactor, windowAligmentOffsetPercent) {
    var firstSelectedPosition: Int = 0
    var singleRowHorizontalGrid: BaseGridView? = null

    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder, item: Any) {
        super.onBindRowViewHolder(holder, item)
        // The cast expects holders made by LeanListRowPresenter. Each bind overwrites the field,
        // so only the most recently bound row's grid is kept.
        singleRowHorizontalGrid = (holder as LeanListRowPresenter.ViewHolder).gridView
    }

    override fun onUnbindRowViewHolder(holder: RowPresenter.ViewHolder) {
        super.onUnbindRowViewHolder(holder)
    }

    fun runScrollToFirstSelectionPosition() {
        singleRowHorizontalGrid?.post {
            // If no row has been bound yet, the field is null and no scroll happens.
            singleRowHorizontalGrid?.setSelectedPosition(firstSelectedPosition)
        }
    }
}
