/*
 * Hosts a single horizontal leanback row of items from an ObjectAdapter and lets callers move its
 * selection. setupRows must run first: it builds and styles the row presenter and stores the
 * starting position on it. It then wraps the adapter in one ListRow and sets that row as the
 * grid's adapter. Selection calls go through the presenter's captured inner grid, which exists
 * only once the row has been bound.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean

import android.content.Context
import android.util.AttributeSet

import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ObjectAdapter

import com.tordanor.android.base_ui.stb.base_lean_back.LeanFrameHorizontalGridView
import com.tordanor.android.vod_ui.R

class StbTVShowSingleRowLayout<T> : LeanFrameHorizontalGridView {

    val FIRST_ITEM_GRID_ID: Long = 0
    val WINDOW_ALIGMENT_PERCENT: Float = 36.0f

    internal lateinit var objectsAdapter: ObjectAdapter
    /**
     * This field is lateinit, so selectItem and runScrollToFirstSelectionPosition throw if they
     * are called before setupRows.
     */
    lateinit var listRowPresenter: StbTVShowListRowPresenter
    private var selectedItem: T? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setupRows(adapter: ObjectAdapter, firstSelectedPosition: Int, leftRightPadding: Int = 50, bottomPadding: Int = 10, topPadding:Int = 10, zoomFactor: Int = 0, isShadowOverlayEnable:Boolean = true, isDefaultShadowEnable:Boolean = true, corners: Int? = null) {
        listRowPresenter = StbTVShowListRowPresenter(zoomFactor, WINDOW_ALIGMENT_PERCENT, leftRightPadding, bottomPadding, topPadding)
        // Uses the given dimension resource id when it is non-null, otherwise the default card
        // corner radius, truncated to whole pixels.
        listRowPresenter.setCornerRadius(context!!.resources.getDimension(corners ?: R.dimen.stb_cardview_corner_radius).toInt())
        listRowPresenter.isShadowOverlayEnable(isShadowOverlayEnable)
        listRowPresenter.isDefaultShadowNeed(isDefaultShadowEnable)
        listRowPresenter.shadowEnabled = true
        listRowPresenter.enableChildRoundedCorners(true)
        listRowPresenter.firstSelectedPosition = firstSelectedPosition

        setGridPresenter(listRowPresenter)

        this.objectsAdapter = adapter
        // A single ListRow with id 0 and no header holds every item of the adapter.
        setAdapter(ListRow(FIRST_ITEM_GRID_ID, null, adapter))
    }

    /** Moves the row's selection to the given position. */
    fun selectItem(position: Int) {
        listRowPresenter.singleRowHorizontalGrid?.setSelectedPosition(position)
    }

    // Deferred until the view is laid out so the row grid is bound
    fun runScrollToFirstSelectionPosition() {
        // With the presenter's own post added, the selection is applied two message-queue turns
        // later.
        post { listRowPresenter.runScrollToFirstSelectionPosition() }
    }
}
