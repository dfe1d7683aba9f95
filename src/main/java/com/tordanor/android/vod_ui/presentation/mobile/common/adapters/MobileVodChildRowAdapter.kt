/*
 * Shows one horizontal row of VOD items and picks a holder for each item from its runtime type and
 * from whether the row is a featured category. getItemViewType maps each item to a code from 0 to
 * 5. onCreateViewHolder turns that code into a holder whose width is a fixed share of the display
 * width. onBindViewHolder then casts the item to the type that holder expects. Every item view
 * shares the one click listener passed in, and movie poster loads are cleared through Glide when
 * their holders are recycled.
 */
package com.tordanor.android.vod_ui.presentation.mobile.common.adapters

import android.app.Activity
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.EmptyObject
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_ui.common.EmptyObjectViewHolder
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.vod_core.entity.VodCategory
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.mobile.common.holders.MobileVodCategoryHolder
import com.tordanor.android.vod_ui.presentation.mobile.movies.holders.MobileFCMoviesHolder
import com.tordanor.android.vod_ui.presentation.mobile.movies.holders.MobileMoviesVerticalMovieHolder
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.holders.MobileTvShowFeatureHolder
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.holders.MobileTvShowVerticalImageHolder

/**
 * adapter for showing rows with vod. this adapter binds data from [MobileVodParentPagingAdapter] to [RecyclerView]
 *
 */
class MobileVodChildRowAdapter(
    private val children: List<Vod>,
    private var vodClickListener: View.OnClickListener,
    val windowsHeight: Int,
    private val isFeatureCat: Boolean
) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return children.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        // This resource flag chooses between the phone width share and the wider-screen width
        // share in each branch below.
        val isPhone = parent.resources.getBoolean(R.bool.is_phone_less_then_600dp)

        // part of the screen width taken by one item
        val viewRationForChild: Float

        // Each code comes from getItemViewType. Codes 4 and 5 occur only in featured rows, and
        // codes 1 and 2 only in non-featured rows. Code 3, or any unknown code, gets a near
        // full-width empty holder.
        val holder: androidx.recyclerview.widget.RecyclerView.ViewHolder = when (viewType) {
            0 -> {
                viewRationForChild = if (isPhone) {
                    0.5759f
                } else {
                    0.2332f
                }
                MobileVodCategoryHolder.create(parent)
            }
            1 -> {
                viewRationForChild = if (isPhone) {
                    0.28148147f
                } else {
                    0.1125f
                }
                MobileMoviesVerticalMovieHolder.create(parent)
            }
            2 -> {
                viewRationForChild = if (isPhone) {
                    0.28148147f
                } else {
                    0.1125f
                }
                MobileTvShowVerticalImageHolder.create(parent)
            }
            3 -> {
                viewRationForChild = 0.95f
                EmptyObjectViewHolder.create(parent)
            }
            4 -> {
                viewRationForChild = if (isPhone) {
                    0.7611f
                } else {
                    0.5755f
                }
                MobileFCMoviesHolder.create(parent, true)
            }
            5 -> {
                viewRationForChild = if (isPhone) {
                    0.7611f
                } else {
                    0.5755f
                }
                MobileTvShowFeatureHolder.create(parent)
            }
            else -> {
                viewRationForChild = 0.95f
                EmptyObjectViewHolder.create(parent)
            }
        }

        val layoutParams = holder.itemView.layoutParams

        val displayMetrics = DisplayMetrics()
        // The parent's context must be an Activity, or this cast throws.
        val windowManager = (parent.context as Activity).windowManager

        windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        if (viewRationForChild != 0f) {
            // The width is a share of the full display width in pixels. For example, a 1080 px
            // wide phone and a category item (0.5759) give (1080 * 0.5759).toInt() = 621 px.
            val viewWidth = (displayMetrics.widthPixels * viewRationForChild).toInt()
            layoutParams.width = viewWidth
        }

        holder.itemView.layoutParams = layoutParams

        // The listener receives the clicked View, not the item, so the receiver has to find the
        // item from that view.
        holder.itemView.setOnClickListener(vodClickListener)

        return holder
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        // Each cast relies on getItemViewType having picked this holder for the same position. The
        // vertical and feature movie holders get a Movie, and the TV show holders get a TvShow.
        // The empty holder needs an EmptyObject, so any other Vod type at that position fails the
        // cast.
        val model = children[position]
        if (holder is MobileMoviesVerticalMovieHolder) {
            holder.bind(model as Movie, true)
        } else if (holder is MobileTvShowVerticalImageHolder) {
            holder.bind(model as TvShow, true)
        } else if (holder is MobileTvShowFeatureHolder) {
            holder.bind(model as TvShow)
        } else if (holder is MobileFCMoviesHolder) {
            holder.bind(model as Movie)
        } else if (holder is MobileVodCategoryHolder) {
            holder.bind(model)
        } else if (holder is EmptyObjectViewHolder) {
            holder.bind(model as EmptyObject)
        }
    }

    override fun onViewRecycled(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder) {
        if (holder is MobileMoviesVerticalMovieHolder) {
            // Cancels the pending or loaded Glide request on the poster target, so a reused view
            // does not show the previous item's image. The target must be set, or the !! throws.
            GlideApp.with(holder.target!!.view).clear(holder.target)
        }
        super.onViewRecycled(holder)
    }

    override fun getItemViewType(position: Int): Int {
        val model = children[position]
        // Featured rows use the wide feature holders for movies and TV shows. Category items get
        // code 0 whatever the flag is.
        return when {
            model is Movie -> {
                if (isFeatureCat) {
                    4
                } else {
                    1
                }
            }
            model is TvShow -> {
                if (isFeatureCat) {
                    5
                } else {
                    2
                }
            }
            model is VodCategory -> {
                0
            }
            else -> {
                3
            }
        }
    }
}
