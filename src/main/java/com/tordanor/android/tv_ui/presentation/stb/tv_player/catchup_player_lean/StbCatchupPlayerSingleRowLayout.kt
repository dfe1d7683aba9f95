/*
 * A single-row horizontal grid of catchup programmes. setupRows builds and styles a row presenter,
 * stores the adapter, and wraps that adapter in one ListRow shown by the grid. The lateinit
 * properties exist only after setupRows has run, so reading them earlier throws
 * UninitializedPropertyAccessException.
 */
package com.tordanor.android.tv_ui.presentation.stb.tv_player.catchup_player_lean

import android.content.Context
import android.util.AttributeSet

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow

import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_ui.stb.base_lean_back.LeanFrameHorizontalGridView
import com.tordanor.android.tv_ui.R

class StbCatchupPlayerSingleRowLayout : LeanFrameHorizontalGridView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Id given to the only ListRow this layout creates.
     */
    val FIRST_VOD_GRID_ID = 0L

    internal lateinit var programmeObjectsAdapter: ArrayObjectAdapter
    internal lateinit var listRowPresenter: StbCatchupPlayerListRowPresenter
    private var selectedProgramme: CatchupProgramme? = null

    fun setupRows(
        adapter: ArrayObjectAdapter,
        position: Int,
        windowAligmentOffsetPercent: Float
    ) {
        // Each call creates a fresh presenter with a focus zoom factor of 1 and drops the previous
        // one.
        listRowPresenter =
            StbCatchupPlayerListRowPresenter(1, windowAligmentOffsetPercent).apply {
                setCornerRadius(context.resources.getDimension(R.dimen.stb_cardview_corner_radius).toInt())
                isShadowOverlayEnable(false)
                isDefaultShadowNeed(false)
                setShadowEnabled(true)
                enableChildRoundedCorners(true)
                // Stored for runScrollToFirstSelectionPosition; for example, a position of 5 leads
                // the grid to select index 5 once the posted runnable runs.
                firstSelectedPosition = position
            }
        setGridPresenter(listRowPresenter)
        programmeObjectsAdapter = adapter
        // The row has a null header, so the adapter's items are its only content.
        setAdapter(ListRow(FIRST_VOD_GRID_ID, null, adapter))
    }
}
