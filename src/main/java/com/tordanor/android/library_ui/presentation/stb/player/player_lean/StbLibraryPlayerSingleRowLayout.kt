/*
 * A horizontal grid view that shows exactly one ListRow of library records using the player row
 * presenter. setupRows has to be called first: it creates the presenter, sets up the corners and
 * shadows, stores the start position and hands the paging adapter to the grid. Calling
 * runScrollToFirstSelectionPosition before that throws UninitializedPropertyAccessException,
 * because both lateinit fields are still unset.
 */
package com.tordanor.android.library_ui.presentation.stb.player.player_lean

import android.content.Context
import android.util.AttributeSet

import androidx.leanback.widget.ListRow

import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_ui.stb.base_lean_back.LeanFrameHorizontalGridView
import com.tordanor.android.library_ui.R
import com.tordanor.android.library_ui.presentation.stb.player.StbLibraryPlayerArrayPagingAdapter

class StbLibraryPlayerSingleRowLayout : LeanFrameHorizontalGridView {
    /**
     * Sent to the row presenter as its window alignment offset percent.
     */
    val WINDOW_ALIGMENT_PERCENT = 36f
    var FIRST_VOD_GRID_ID: Long = 0
        private set


    internal lateinit var listRowPresenter: StbLibraryPlayerListRowPresenter
    internal lateinit var libraryRecordsObjectsAdapter: StbLibraryPlayerArrayPagingAdapter
    private var selectedRecord: LibraryRecord? = null

    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setupRows(adapter: StbLibraryPlayerArrayPagingAdapter, firstSelectedPosition: Int) {
        // A zoom factor of 1 is passed as the focus zoom factor.
        listRowPresenter = StbLibraryPlayerListRowPresenter(1, WINDOW_ALIGMENT_PERCENT)
        listRowPresenter.setCornerRadius(context.resources.getDimension(R.dimen.stb_cardview_corner_radius).toInt())
        listRowPresenter.isShadowOverlayEnable(false)
        listRowPresenter.isDefaultShadowNeed(false)
        listRowPresenter.enableChildRoundedCorners(true)
        listRowPresenter.firstSelectedPosition = firstSelectedPosition

        setGridPresenter(listRowPresenter)
        libraryRecordsObjectsAdapter = adapter

        // The row gets id FIRST_VOD_GRID_ID, which stays 0 because its setter is private and never
        // called, and has no header item.
        setAdapter(ListRow(FIRST_VOD_GRID_ID, null, libraryRecordsObjectsAdapter))
    }

    /**
     * Posts twice, once on this view and then on the inner grid, so the selection runs only after
     * the work already queued on both has finished.
     */
    fun runScrollToFirstSelectionPosition() {
        post {
            listRowPresenter.runScrollToFirstSelectionPosition()
        }
    }
}
