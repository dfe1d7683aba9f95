/*
 * Pages full movie detail screens, one per item, on top of BaseRecyclerPagingAdapter. Each
 * holder's buttons get listeners once, at creation, and these forward clicks and keys to
 * eventListener. Binding uses the movie at the position, or placeHolder while that movie is not
 * loaded. Binding also watches for selectedMovie and calls eventListener.updateUI once, when it is
 * first bound. setItemMargin must run before updateDisplayMetrics, because the width is computed
 * from the margin.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.details

import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.stb.paging.BaseRecyclerPagingAdapter
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.VodPagerEventListener

import kotlinx.coroutines.CoroutineScope

class VodDetailsFragmentAdapter(private val metrics: DisplayMetrics, private val eventListener: VodPagerEventListener, private val placeHolder: Movie, private val selectedMovie: Movie?, scope: CoroutineScope) : BaseRecyclerPagingAdapter<Movie, MovieViewHolder>(Movie(-1, "", null), scope) {
    /**
     * Listeners are created once per adapter and shared by every holder.
     */
    private val playOnKeyListener = View.OnKeyListener { view, i, event ->
        return@OnKeyListener eventListener.playButtonKeyEvent(view, i, event)
    }
    private val playOnClickListener = View.OnClickListener { view ->
        return@OnClickListener eventListener.playButtonClickEvent(view)
    }

    private val trailerOnClickListener = View.OnClickListener { view ->
        return@OnClickListener eventListener.trailerButtonClickEvent(view)
    }

    private val addFavoriteOnClickListener = View.OnClickListener { view ->
        return@OnClickListener eventListener.addFavoriteClickEvent(view)
    }

    private val onParentKeyListener = View.OnKeyListener { view, i, event ->
        return@OnKeyListener eventListener.parentOnKeyEvent(view, i, event)
    }

    private val onBackClickListener = View.OnClickListener { view ->
        return@OnClickListener eventListener.backButtonClickEvent(view)
    }
    private var itemWidth = 0
    private var itemMargin = 0
    /**
     * Becomes true once and is never reset, so updateUI runs at most once for each adapter
     * instance.
     */
    private var isScrolledToSelected = false
    private var needFormBackStageImage = true
    private val outlineProvider = VodDetailsOutlineProvider()

    internal fun setItemMargin(itemMargin: Int) {
        this.itemMargin = itemMargin
    }

    internal fun updateDisplayMetrics() {
        // The width is the screen width minus the margin on both sides. For example, 1920 px with
        // a 40 px margin gives 1840 px.
        itemWidth = metrics.widthPixels - itemMargin * 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MovieViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.stb_vod_details_fragment, parent, false)
        val holder = MovieViewHolder(view)
        holder.vodbackBtn.setOnClickListener(onBackClickListener)
        // The back, favourite and trailer buttons share one parent key listener, while play has
        // its own.
        holder.vodbackBtn.setOnKeyListener(onParentKeyListener)
        holder.vodPlayBtn.setOnKeyListener(playOnKeyListener)
        holder.vodPlayBtn.setOnClickListener(playOnClickListener)
        holder.vodFavBtn.setOnKeyListener(onParentKeyListener)
        holder.vodTrailerBtn.setOnKeyListener(onParentKeyListener)
        holder.vodFavBtn.setOnClickListener(addFavoriteOnClickListener)
        holder.vodTrailerBtn.setOnClickListener(trailerOnClickListener)
        // The view is clipped to the shape that VodDetailsOutlineProvider supplies.
        holder.itemView.clipToOutline = true
        holder.itemView.outlineProvider = outlineProvider
        return holder
    }

    override fun onBindViewHolder(holder: MovieViewHolder, position: Int) {
        if (!isScrolledToSelected) {
            // Items are compared by id. If selectedMovie is null and the item is not loaded yet,
            // both sides are null and the check also matches.
            if (get(position)?.id == selectedMovie?.id) {
                isScrolledToSelected = true
                eventListener.updateUI()
            }
        }
        // Rows bound before the match get false and keep it until they are bound again.
        holder.setData(get(position) ?: placeHolder, isScrolledToSelected)
        super.onBindViewHolder(holder, position)
    }

    override fun onViewRecycled(holder: MovieViewHolder) {
        // Clearing the drawable and the Glide target stops a pending load for the previous movie
        // from showing in the reused holder.
        holder.vodPoster.setImageDrawable(null)
        GlideApp.with(holder.vodPoster).clear(holder.customTarget)
        super.onViewRecycled(holder)
    }
}
