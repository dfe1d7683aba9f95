/*
 * Shows movies in a Leanback vertical grid and keeps the last selected movie and its adapter
 * position. onCreate configures the grid through setupFragment. It passes the column count and the
 * optional cache, recycled-view and extra-space sizes from the constructor, then wires the click
 * and selection listeners. The selection listener is the only code that writes the movie and the
 * position. getCurrentPosition and getLastSelectedVod read them back, and clearlastSelectedVod
 * resets only the movie.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.movie_list_lean

import android.os.Bundle

import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter

import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_ui.stb.base_lean_back.StbBasePagingLeanbackAdapter
import com.tordanor.android.base_ui.stb.base_lean_back.StbVerticalGridFragment
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesViewModel

class StbMoviesVerticalGridFragment(
    var cacheSize: Int? = null,
    var maxRecycledViewCount: Int? = null,
    var extraSpaceLayoutSize: Int? = null
) : StbVerticalGridFragment() {

    /**
     * Lateinit with no initializer; it is assigned only through setViewModel.
     */
    private lateinit var viewModel: StbMoviesViewModel
    /**
     * Adapter index of the last selected movie whose position could be resolved; it starts at 0
     * and is kept when a lookup returns -1.
     */
    private var currentPositon = 0
    private var lastSelectedMovie: Movie? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupFragment(
            NUM_COLUMS,
            3,
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_90px_dp),
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_90px_dp),
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_big_vertical_grid_padding_top_bottom),
            0,
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_20px_dp), requireContext().resources.getDimensionPixelSize(R.dimen.stb_20px_dp), false,
            false,
            requireContext().resources.getDimensionPixelSize(R.dimen.margin_10px_10dp).toFloat(),
            requireContext().resources.getDimensionPixelSize(R.dimen.margin_1dp).toFloat(),
            null,
            cacheSize, maxRecycledViewCount, extraSpaceLayoutSize
        )
        setupEventListeners()
    }

    fun setViewModel(viewModel: StbMoviesViewModel) {
        this.viewModel = viewModel
    }

    /**
     * onCreate calls this with no argument, which registers the current itemViewClickedListener.
     * Passing a listener replaces that field first, so a later call re-registers both listeners
     * with the new click handler.
     */
    fun setupEventListeners(
        onItemViewClickedListener: OnItemViewClickedListener? = null,
    ) {
        onItemViewClickedListener?.let {
            itemViewClickedListener = it
        }
        setOnItemViewClickedListener(itemViewClickedListener)
        setOnItemViewSelectedListener(itemViewSelectedListener)
    }

    override fun getCurrentPosition(): Int {
        return currentPositon
    }

    fun getLastSelectedVod(): Movie? {
        return lastSelectedMovie
    }

    fun clearlastSelectedVod() {
        lastSelectedMovie = null
    }

    /**
     * The default click handler does nothing. It is replaced through setupEventListeners, or by
     * assigning this public field before onCreate.
     */
    var itemViewClickedListener = object : OnItemViewClickedListener {
        override fun onItemClicked(
            p0: Presenter.ViewHolder?,
            p1: Any?,
            p2: RowPresenter.ViewHolder?,
            p3: Row?
        ) {
        }
    }

    /**
     * A null item, meaning the selection was cleared, leaves both the movie and the position
     * unchanged. Each item must be a Movie. The adapter must be a StbBasePagingLeanbackAdapter or
     * a StbMoviesArrayPagingAdapter, otherwise a cast throws.
     */
    private val itemViewSelectedListener = OnItemViewSelectedListener { _, item, _, _ ->
        if (item != null) {
            val vodItem = item as Movie
            lastSelectedMovie = vodItem
            val curentAdapter = adapter

            var position = -1

            if (curentAdapter is StbBasePagingLeanbackAdapter<*, *>) {
                @Suppress("UNCHECKED_CAST")
                position = (curentAdapter as StbBasePagingLeanbackAdapter<*, Movie>).getItemPosition(vodItem)
            } else {
                position = (curentAdapter as StbMoviesArrayPagingAdapter<*>).getItemPosition(vodItem)
            }
            // -1 means the movie was not found, so the previous position stays; for example, with
            // 12 stored, a lookup returning -1 leaves 12.
            if (position != -1) {
                currentPositon = position
            }
        }
    }

    override fun onBindGridViewHolder(itemViewHolder: Presenter.ViewHolder?, item: Any?) {
    }

    companion object {
        val NUM_COLUMS = 9
    }
}
