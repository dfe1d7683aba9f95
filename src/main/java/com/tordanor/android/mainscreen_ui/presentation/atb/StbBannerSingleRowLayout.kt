/*
 * A horizontal grid that shows one row of movie cards built from an adapter the caller supplies.
 * setupRows creates the row presenter with rounded corners and shadows, wraps the adapter in a
 * single ListRow and binds both to the grid. It must run before runScrollToFirstSelectionPosition,
 * because that method uses the lateinit presenter.
 */
package com.tordanor.android.mainscreen_ui.presentation.atb

import android.content.Context
import android.util.AttributeSet
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_ui.stb.base_lean_back.LeanFrameHorizontalGridView
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTVShowListRowPresenter

class StbBannerSingleRowLayout : LeanFrameHorizontalGridView {

    @Suppress("PrivatePropertyName")
    private val WINDOW_ALIGMENT_PERCENT = 46f
    private var FIRST_VOD_GRID_ID: Long = 0L

    lateinit var listRowPresenter: StbTVShowListRowPresenter
    internal lateinit var moviesObjectsAdapter: ArrayObjectAdapter

    private var selectedMovie: Movie? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    fun getFIRST_VOD_GRID_ID(): Long {
        return FIRST_VOD_GRID_ID
    }

    fun setupRows(adapter: ArrayObjectAdapter, firstSelectedPosition: Int) {
        // A new presenter is built on each call, so settings from an earlier call, such as
        // firstSelectedPosition, are replaced.
        listRowPresenter = StbTVShowListRowPresenter(1, WINDOW_ALIGMENT_PERCENT).apply {
            setCornerRadius(context!!.resources.getDimension(R.dimen.stb_cardview_corner_radius).toInt())
            isShadowOverlayEnable(true)
            isDefaultShadowNeed(true)
            shadowEnabled = true
            enableChildRoundedCorners(true)
            this.firstSelectedPosition = firstSelectedPosition
        }

        setGridPresenter(listRowPresenter)

        moviesObjectsAdapter = adapter
        // The row has id 0 and no header.
        val listRow = ListRow(0, null, moviesObjectsAdapter)
        setAdapter(listRow)
    }

    fun runScrollToFirstSelectionPosition() {
        // Posting runs the scroll on the view's message queue, after work already queued there,
        // such as a pending layout.
        post {
            listRowPresenter.runScrollToFirstSelectionPosition()
        }
    }
}
