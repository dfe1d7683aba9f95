/*
 * Feeds a paged list of movies to a RecyclerView, and on phones adds a header row at position 0
 * that shows the model's selected movie with play, trailer, info and favorite callbacks. Item
 * count, view type and binding all depend on isPhone: the header adds one to the count and shifts
 * every data position down by one. Data rows are hidden by setting their height rather than by
 * removing them. A row is hidden when it holds the selected movie, and every row is hidden while
 * the model's data type is BannerType.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies.adapters

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_ui.stb.paging.BaseRecyclerPagingAdapter
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_ui.presentation.mobile.movies.holders.MobileMoviesHeaderHolder
import com.tordanor.android.vod_ui.presentation.mobile.movies.holders.MobileMoviesViewHolderPreview

import kotlinx.coroutines.CoroutineScope

class MobileMoviesPreviewListAdapter(
    val moveToPlay: (Movie) -> Unit,
    val moveToPlayTrailer: (Movie) -> Unit,
    var moviesModel: MoviesModel,
    var showInfo: (Movie) -> Unit,
    var selectVod: (Movie) -> Unit,
    var getHeaderText: () -> String,
    var isPhone: Boolean,
    scope: CoroutineScope,
    var favoriteClick: (Movie) -> Unit,
    var onBackClickListener: View.OnClickListener,
    var realHeight: Int
) : BaseRecyclerPagingAdapter<Movie, RecyclerView.ViewHolder>(Movie(-1, "", null), scope) {

    companion object {
        val TYPE_HEADER: Int = 0
        val DATA_VIEW_TYPE: Int = 1


        /**
         * Setting the height to zero hides the row but keeps every adapter position unchanged, so
         * the phone header offset still matches the paged data.
         */
        fun collapseView(holder: RecyclerView.ViewHolder) {
            val lp = holder.itemView.layoutParams
            lp.height = 0
            holder.itemView.layoutParams = lp
        }

        /**
         * Converts 150 units to pixels with the system display density, so a density of 2.0 gives
         * 300 px. Reused holders that were collapsed earlier regain their height here.
         */
        fun expandView(holder: RecyclerView.ViewHolder) {
            val lp = holder.itemView.layoutParams
            lp.height = Resources.getSystem().displayMetrics.density.times(150).toInt()
            holder.itemView.layoutParams = lp
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Off phones getItemViewType never returns TYPE_HEADER, so every row there gets a preview
        // holder.
        return if (viewType == TYPE_HEADER && isPhone) {
            MobileMoviesHeaderHolder.create(parent, isPhone, onBackClickListener, realHeight)
        } else {
            MobileMoviesViewHolderPreview.create(parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == DATA_VIEW_TYPE) {
            super.onBindViewHolder(holder, position)

            // On phones the header takes position 0, so data items are shifted by one
            val correctPosition = if (isPhone) position - 1 else position
            (holder as MobileMoviesViewHolderPreview).bind(get(correctPosition))

            // The position is fixed at bind time, but the movie is read from the list again when
            // the click happens.
            holder.itemView.setOnClickListener { selectVod.invoke(get(correctPosition) as Movie) }

            // A row is expanded only when its movie is not the selected one and the data type is
            // not BannerType; in every other case it is collapsed.
            if (get(correctPosition)?.id != moviesModel.selectedMovie?.id && moviesModel.movieGlobalState.dataType != SourceDataType.BannerType) {
                expandView(holder)
            } else {
                collapseView(holder)
            }
        } else {
            (holder as MobileMoviesHeaderHolder).bind(
                moviesModel.selectedMovie,
                moveToPlay, moveToPlayTrailer,
                showInfo,
                getHeaderText(),
                favoriteClick,
                isPhone
            )
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (isPositionHeader(position)) TYPE_HEADER else DATA_VIEW_TYPE
    }

    /**
     * Leaves the header out of the count on phones, so an itemCount of 2 on a phone means exactly
     * one movie.
     */
    fun isOnlyOneItem() =  if (isPhone) itemCount - 1 == 1 else itemCount == 1

    /**
     * The header is counted only when the paged list has items, so on a phone an empty list shows
     * no header either.
     */
    override fun getItemCount(): Int {
        return if (isPhone) {
            if (super.getItemCount() == 0) {
                super.getItemCount()
            } else {
                super.getItemCount() + 1
            }
        } else {
            super.getItemCount()
        }
    }

    private fun isPositionHeader(position: Int): Boolean {
        return (isPhone && position == 0)
    }
}
