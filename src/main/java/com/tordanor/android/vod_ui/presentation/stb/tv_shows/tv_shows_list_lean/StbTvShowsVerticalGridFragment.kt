/*
 * Shows TV shows in a four-column Leanback grid and remembers the last selected show and its
 * adapter position. onCreate passes dimension resources to setupFragment and then installs the
 * listeners. The selection listener updates lastSelectedTvShow and currentPositon, which
 * getLastSelectedVod and getCurrentPosition return to callers.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean

import android.os.Bundle
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import com.tordanor.android.base_core.domain.BaseIdEntity
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_ui.stb.base_lean_back.StbVerticalGridFragment
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowViewModel

class StbTvShowsVerticalGridFragment : StbVerticalGridFragment() {

    private var viewModel: StbTvShowViewModel? = null
    /**
     * Defaults to a no-op, so the fragment can be set up before a real click handler is supplied.
     */
    var itemViewClickedListener: OnItemViewClickedListener = OnItemViewClickedListener { _, _, _, _ -> }
    private var currentPositon: Int = 0
    private var lastSelectedTvShow: TvShow? = null

    /**
     * Left empty: this fragment adds nothing when a grid holder is bound.
     */
    override fun onBindGridViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {}

    companion object {
        val NUM_COLUMS = 4
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupFragment(
            0,
            NUM_COLUMS - 1,
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_90px_dp),
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_90px_dp),
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_big_vertical_grid_padding_top_bottom),
            0,
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_20px_dp),
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_20px_dp),
            false,
            false,
            requireContext().resources.getDimensionPixelSize(R.dimen.margin_10px_10dp).toFloat(),
            requireContext().resources.getDimensionPixelSize(R.dimen.margin_1dp).toFloat(),
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_big_vertical_grid_padding_top_bottom) * 2
        )
        setupEventListeners()
    }

    fun setViewModel(viewModel: StbTvShowViewModel) {
        this.viewModel = viewModel
    }

    /**
     * A null argument keeps the stored click listener, so the call from onCreate installs the
     * no-op default or whatever was set earlier. A later call with a listener replaces it.
     */
    fun setupEventListeners(listener: OnItemViewClickedListener? = null) {
        listener?.let { itemViewClickedListener = it }
        onItemViewClickedListener = itemViewClickedListener
        setOnItemViewSelectedListener(itemViewSelectedListener)
    }

    override fun getCurrentPosition(): Int {
        return currentPositon
    }

    fun getLastSelectedVod(): TvShow? {
        return lastSelectedTvShow
    }

    fun clearlastSelectedVod() {
        lastSelectedTvShow = null
    }

    /**
     * Initialised during construction, before onCreate hands it to the grid. Assumes every
     * non-null selected item is a TvShow and that the adapter is a StbTvShowPagingAdapter.
     */
    private val itemViewSelectedListener =
        OnItemViewSelectedListener { itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row? ->
            if (item != null) {
                lastSelectedTvShow = (item as TvShow)

                val newPos =
                    (adapter as StbTvShowPagingAdapter<TvShow>).getItemPosition(lastSelectedTvShow)
                // A position of -1 from the adapter leaves the previous position in place:
                // position 7 stays 7, while the last selected show is already updated.
                if (newPos != -1)
                    currentPositon = newPos
            }
        }
}
