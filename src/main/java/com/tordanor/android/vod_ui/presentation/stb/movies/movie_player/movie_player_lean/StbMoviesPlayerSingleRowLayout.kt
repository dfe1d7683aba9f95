/*
 * Horizontal grid that shows exactly one list row of movies. setupRows must be called first: it
 * builds and configures the row presenter, hands it the starting index and wraps the paging
 * adapter in a single ListRow. runScrollToFirstSelectionPosition reads the lateinit presenter, so
 * calling it before setupRows throws UninitializedPropertyAccessException when the posted block
 * runs.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.movie_player.movie_player_lean

import android.content.Context
import android.util.AttributeSet

import androidx.leanback.widget.ListRow

import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_ui.stb.base_lean_back.LeanFrameHorizontalGridView
import com.tordanor.android.base_ui.stb.base_lean_back.StbBasePagingLeanbackAdapter
import com.tordanor.android.vod_ui.R

class StbMoviesPlayerSingleRowLayout : LeanFrameHorizontalGridView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Nothing in this class assigns it, so it stays 0 and serves as the id of the only row.
     */
    var FIRST_VOD_GRID_ID: Long = 0
        private set
    private val WINDOW_ALIGMENT_PERCENT: Float = 36f

    internal lateinit var listRowPresenter: StbMoviesPlayerListRowPresenter
    internal lateinit var moviesObjectsAdapter: StbBasePagingLeanbackAdapter<StbMoviesPlayerGridItemPresenter, Movie>

    private var selectedMovie: Movie? = null

    fun setupRows(adapter: StbBasePagingLeanbackAdapter<StbMoviesPlayerGridItemPresenter, Movie>, firstSelectedPosition: Int) {
        listRowPresenter = StbMoviesPlayerListRowPresenter(1, WINDOW_ALIGMENT_PERCENT)
        listRowPresenter.setCornerRadius(context.resources.getDimension(R.dimen.stb_cardview_corner_radius).toInt())

        listRowPresenter.isShadowOverlayEnable(false)
        listRowPresenter.isDefaultShadowNeed(false)
        listRowPresenter.setShadowEnabled(true)
        listRowPresenter.enableChildRoundedCorners(true)

        // The presenter reads this value only when the scroll runs, not at bind time.
        listRowPresenter.firstSelectedPosition = firstSelectedPosition
        setGridPresenter(listRowPresenter)

        moviesObjectsAdapter = adapter
        // The header is null, so the row has no title.
        setAdapter(ListRow(FIRST_VOD_GRID_ID, null, moviesObjectsAdapter))
    }

    fun runScrollToFirstSelectionPosition() {
        // The scroll is posted here and then posted again on the inner grid by the presenter. This
        // defers the selection by two queue turns, which gives the adapter time to bind the row
        // and store its grid.
        this@StbMoviesPlayerSingleRowLayout.post {
            listRowPresenter.runScrollToFirstSelectionPosition()
        }
    }
}
