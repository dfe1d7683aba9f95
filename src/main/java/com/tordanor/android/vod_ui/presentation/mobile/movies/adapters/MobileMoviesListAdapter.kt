/*
 * Adapts a paged list of movies into fixed-size vertical movie cells, with an optional trailing
 * footer that shows a loading state. Paging and item lookup come from BaseRecyclerPagingAdapter;
 * this class decides view types, sizes cells and forwards clicks. One shared click listener passes
 * the tapped view to an EventListener registered through setEventListener. When a movie cell is
 * recycled, its Glide target is cleared. The footer displays the latest VodLoadingState passed to
 * setState.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.stb.paging.BaseRecyclerPagingAdapter
import com.tordanor.android.vod_core.VodLoadingState
import com.tordanor.android.vod_ui.presentation.mobile.movies.holders.MobileListFooterViewHolder
import com.tordanor.android.vod_ui.presentation.mobile.movies.holders.MobileMoviesVerticalMovieHolder
import kotlinx.coroutines.CoroutineScope

class MobileMoviesListAdapter(
    private val basicItemHeight: Int,
    private val basicItemWidth: Int,
    scope: CoroutineScope
) :
    BaseRecyclerPagingAdapter<Movie, RecyclerView.ViewHolder>(
        Movie(id = -1, name = ""),
        scope
    ) {
    private var movieEventListener: EventListener? = null

    private val DATA_VIEW_TYPE = 1
    private val FOOTER_VIEW_TYPE = 2
    /**
     * Starts as LOADING and is read only when a footer cell is bound.
     */
    private var state: VodLoadingState = VodLoadingState.LOADING

    /**
     * Passed to every movie cell on bind, so changing it affects cells bound afterwards.
     */
    internal var isCanBeFavorite = true

    /**
     * Clicks are ignored until an EventListener is set.
     */
    private val clickListener = View.OnClickListener { view ->
        movieEventListener?.chooseMovie(view)
    }

    fun setEventListener(eventListener: EventListener) {
        this.movieEventListener = eventListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == DATA_VIEW_TYPE) {
            val holder = MobileMoviesVerticalMovieHolder.create(parent)
            holder.itemView.setOnClickListener(clickListener)
            // Overrides the inflated size with the fixed dimensions given to the constructor, so
            // every movie cell has the same size.
            holder.itemView.layoutParams = holder.itemView.layoutParams.apply {
                width = basicItemWidth
                height = basicItemHeight
            }

            holder
        } else MobileListFooterViewHolder.create(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // If get returns null for a position, the holder keeps whatever content it had.
        if (getItemViewType(position) == DATA_VIEW_TYPE) {
            get(position)?.let { item -> (holder as MobileMoviesVerticalMovieHolder).bind(item, isCanBeFavorite) }
        } else {
            (holder as MobileListFooterViewHolder).bind(state)
        }
        super.onBindViewHolder(holder, position)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is MobileMoviesVerticalMovieHolder) {
            // Clearing the Glide target on recycle stops a previous image from landing in the
            // reused view.
            holder.target?.let { target ->
                GlideHelper.clearImageView(target.view.context, target)
            }
        }
        super.onViewRecycled(holder)
    }

    override fun getItemViewType(position: Int): Int {
        // Any position past the base adapter's item count is treated as the footer.
        return if (position < super.getItemCount()) {
            DATA_VIEW_TYPE
        } else {
            FOOTER_VIEW_TYPE
        }
    }

    override fun getItemCount(): Int {
        // Adds one extra slot only when hasFooter returns true.
        return super.getItemCount() + if (hasFooter()) 1 else 0
    }

    /**
     * Setting the state does not notify the adapter; the footer shows it on its next bind.
     */
    fun setState(state: VodLoadingState) {
        this.state = state
    }

    private fun hasFooter(): Boolean {
        return false
    }

    interface EventListener {
        fun chooseMovie(view: View)
    }
}
