/*
 * Shows a single horizontal row of generic items. setupRows builds a StbAppsListRowPresenter with
 * zoom factor 4 and 36 percent window alignment. It then wraps the given adapter in one ListRow
 * and hands both to the base grid view. setupRows must run before
 * runScrollToFirstSelectionPosition, because the presenter is lateinit.
 */
package com.tordanor.android.apps.apps_lean

import android.content.Context
import android.util.AttributeSet

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow

import com.tordanor.android.apps.R
import com.tordanor.android.base_ui.stb.base_lean_back.LeanFrameHorizontalGridView

class StbAppsSingleRowLayout<T> : LeanFrameHorizontalGridView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var selectedItem: T? = null

    /**
     * Set only inside setupRows; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var appsListRowPresenter: StbAppsListRowPresenter
    internal lateinit var objectsAdapter: ArrayObjectAdapter

    val WINDOW_ALIGMENT_PERCENT = 36f
    /**
     * Used as the id of the single ListRow; nothing here changes it from 0.
     */
    var FIRST_ITEM_GRID_ID = 0L
        private set

    fun setupRows(adapter: ArrayObjectAdapter, firstSelectedPosition: Int, leftRightPadding: Int = 50, bottomPadding: Int = 10, topPadding: Int = 10) {

        appsListRowPresenter = StbAppsListRowPresenter(4, WINDOW_ALIGMENT_PERCENT, leftRightPadding, bottomPadding, topPadding)
        appsListRowPresenter.setCornerRadius(context!!.resources.getDimension(R.dimen.stb_cardview_corner_radius).toInt())
        appsListRowPresenter.shadowEnabled = true
        appsListRowPresenter.enableChildRoundedCorners(true)
        appsListRowPresenter.firstSelectedPosition = firstSelectedPosition

        setGridPresenter(appsListRowPresenter)
        objectsAdapter = adapter
        val listRow = ListRow(FIRST_ITEM_GRID_ID, null, adapter)
        this.setAdapter(listRow)
    }

    fun runScrollToFirstSelectionPosition() {
        // This post and the presenter's own post together place the selection two message-queue
        // turns after this call.
        post { appsListRowPresenter.runScrollToFirstSelectionPosition() }
    }
}
