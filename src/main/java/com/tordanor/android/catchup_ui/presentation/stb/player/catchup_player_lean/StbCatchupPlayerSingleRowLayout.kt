/*
 * Horizontal grid view that shows exactly one ListRow of programmes. setupRows must run before
 * anything else uses the view: it builds and styles a StbCatchupPlayerListRowPresenter, installs
 * it as the grid presenter, then wraps the given adapter in a ListRow and sets that as the grid's
 * adapter.
 */
package com.tordanor.android.catchup_ui.presentation.stb.player.catchup_player_lean

import android.content.Context
import android.util.AttributeSet

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow

import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_ui.stb.base_lean_back.LeanFrameHorizontalGridView
import com.tordanor.android.catchup_ui.R

class StbCatchupPlayerSingleRowLayout : LeanFrameHorizontalGridView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    val FIRST_VOD_GRID_ID = 0L

    /**
     * Both lateinit fields are assigned only in setupRows; reading either one earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var listRowPresenter: StbCatchupPlayerListRowPresenter
    internal lateinit var programmeObjectsAdapter: ArrayObjectAdapter
    private var selectedProgramme: CatchupProgramme? = null


    fun setupRows(adapter: ArrayObjectAdapter,
                  position: Int,
                  windowAligmentOffsetPercent: Float) {
        // A focus zoom factor of 1 is passed on to StbListRowPresenter together with the caller's
        // window alignment offset.
        listRowPresenter = StbCatchupPlayerListRowPresenter(1, windowAligmentOffsetPercent)
        listRowPresenter.setCornerRadius(context!!.resources.getDimension(R.dimen.stb_cardview_corner_radius).toInt())
        listRowPresenter.isShadowOverlayEnable(false)
        listRowPresenter.isDefaultShadowNeed(false)
        listRowPresenter.setShadowEnabled(true)
        listRowPresenter.enableChildRoundedCorners(true)
        // The position is only stored here; the grid moves to it when
        // runScrollToFirstSelectionPosition is called after the row has been bound.
        listRowPresenter.firstSelectedPosition = position
        setGridPresenter(listRowPresenter)

        programmeObjectsAdapter = adapter
        // Row id is FIRST_VOD_GRID_ID (0) with a null HeaderItem, so the row carries only the
        // programme adapter.
        val listRow = ListRow(FIRST_VOD_GRID_ID, null, adapter)
        setAdapter(listRow)
    }
}
