/*
 * Builds the horizontal row of cards for one dashboard section. The row's SourceDataType decides
 * which holder class every card uses and how large the cards are, and each card gets the same
 * click listener. onCreateViewHolder sets either the card width, from windowsWidth, or the card
 * height, from windowsHeight, by dividing by a coefficient that depends on the type, the EPG
 * feature flag and a boolean screen-size resource. onBindViewHolder binds a child only when its
 * class matches the holder, and onViewRecycled clears Glide loads for the holders that expose a
 * target.
 */
package com.tordanor.android.mainscreen_ui.presentation.mobile.rows

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.FeatureEnableChecker
import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupDashboardItem
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.mobile.holders.MobileTvCardHolder
import com.tordanor.android.mainscreen_ui.R

/**
 * getItemViewType is not overridden, so it returns the default 0 and every holder is created from
 * this single rowType.
 */
internal class MobileMainRowsInternalAdapter(private val children: List<BaseNameEntity>,
                                             private var clickListener: View.OnClickListener,
                                             private val windowsHeight: Int,
                                             private val windowsWidth: Int,
                                             private var rowType: SourceDataType,
                                             private val featureEnableChecker: FeatureEnableChecker?)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // This boolean resource picks smaller divisors on narrow phones, which makes the cards
        // wider relative to the window there.
        val phoneLess600dp: Boolean = parent.resources.getBoolean(R.bool.is_phone_less_then_600dp)
        val widthCoeff: Float
        val heightCoeff: Float
        val holder =
                if (rowType == SourceDataType.FeaturedTvType || rowType == SourceDataType.TvRecentlyWatchedType) {
                    heightCoeff = 0f
                    // TV cards with EPG enabled on a narrow phone get 1080 / 1.5 = 720 px from a
                    // 1080 px window; without EPG they get 1080 / 2.142, which truncates to 504
                    // px.
                    widthCoeff =if (featureEnableChecker?.isEpgEnable == true) { if (phoneLess600dp) 1.5f else 3.5f } else { if (phoneLess600dp) 2.142f else 5.001f }
                    MobileTvCardHolder.create(parent, featureEnableChecker?.isEpgEnable == true)
                } else if (rowType == SourceDataType.CatchupRecentlyWatchedType) {
                    widthCoeff = if (phoneLess600dp) 1.5f else 3.5f
                    heightCoeff = 0f
                    MobileMainRowsCatchupRecentlyHolder.create(parent)
                } else if (rowType == SourceDataType.TvShowRecentlyUpdatedType) {
                    widthCoeff = if (phoneLess600dp) 1.18f else 3.18f
                    heightCoeff = 0f
                    MobileMainRowsTvShowRecentlyHolder.create(parent)
                } else if (rowType == SourceDataType.MoviesFavoriteType || rowType == SourceDataType.TvShowFavoriteType) {
                    // Poster-style rows are sized by height instead, so a 1920 px window gives
                    // 1920 / 4.9, which truncates to 391 px, and the width stays as the layout
                    // defines it.
                    heightCoeff = if (phoneLess600dp) 4.9f else 3.9f
                    widthCoeff = 0f
                    MobileMainRowsVodImageHolder.create(parent, false)
                } else if ((rowType == SourceDataType.FeaturedTvShowType
                                || rowType == SourceDataType.FeaturedMoviesType
                                || rowType == SourceDataType.TvShowLastAddedType
                                || rowType == SourceDataType.MoviesLastAddedType
                                || rowType == SourceDataType.MoviesWatchedType)) {
                    heightCoeff = if (phoneLess600dp) 4.9f else 3.9f
                    widthCoeff = 0f
                    MobileMainRowsVodImageHolder.create(parent, true)
                } else if (rowType == SourceDataType.VodContinueWatchingType) {
                    widthCoeff = if (phoneLess600dp) 1.5f else 3.5f
                    heightCoeff = 0f
                    MobileMainRowsVodContinueWatchingHolder.create(parent)
                } else {
                    widthCoeff = if (phoneLess600dp) 1.5f else 3.5f
                    heightCoeff = 0f
                    MobileTvCardHolder.create(parent,featureEnableChecker?.isEpgEnable == true)
                }
        // Every card shares one listener, so the listener has to work out which card was tapped
        // from the view it receives.
        holder.itemView.setOnClickListener(clickListener)

        val layoutParams: ViewGroup.LayoutParams = holder.itemView.layoutParams
        // A zero coefficient means that dimension keeps its inflated value; only the dimension
        // with a nonzero coefficient is overwritten.
        if (widthCoeff != 0f) layoutParams.width = (windowsWidth / widthCoeff).toInt()
        if (heightCoeff != 0f) layoutParams.height = (windowsHeight / heightCoeff).toInt()
        // The params are reassigned so that the changed size is applied to the item view.
        holder.itemView.layoutParams = layoutParams


        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val entity = children[position]
        // When the entity's class does not match the holder, no bind call is made and the holder
        // keeps whatever it showed before.
        if (holder is MobileTvCardHolder) {
            if (entity is ChannelItem) holder.bind(entity)
        } else if (holder is MobileMainRowsCatchupRecentlyHolder) {
            if (entity is CatchupDashboardItem) holder.bind(entity)
        } else if (holder is MobileMainRowsTvShowRecentlyHolder) {
            if (entity is TvShow) holder.bind(entity)
        } else if (holder is MobileMainRowsVodImageHolder) {
            if (entity is Vod) holder.bind(entity)
        } else if (holder is MobileMainRowsVodContinueWatchingHolder) {
            if (entity is Vod) holder.bind(entity)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Each image target is cleared through GlideHelper using its own view's context. TV show
        // holders and VOD image holders match no clearing branch.
        when (holder) {
            is MobileTvCardHolder -> GlideHelper.clearImageView((holder as MobileTvCardHolder).target.view.context, (holder as MobileTvCardHolder).target)
            is MobileMainRowsCatchupRecentlyHolder -> GlideHelper.clearImageView((holder as MobileMainRowsCatchupRecentlyHolder).target.view.context, (holder as MobileMainRowsCatchupRecentlyHolder).target)
            is MobileMainRowsVodContinueWatchingHolder -> GlideHelper.clearImageView((holder as MobileMainRowsVodContinueWatchingHolder).target.view.context, (holder as MobileMainRowsVodContinueWatchingHolder).target)
            is MobileMainRowsTvShowRecentlyHolder -> {
            }
        }
        super.onViewRecycled(holder)
    }

    /**
     * The count comes from the list passed at construction, which no method in this adapter
     * changes.
     */
    override fun getItemCount(): Int {
        return children.size
    }

}
